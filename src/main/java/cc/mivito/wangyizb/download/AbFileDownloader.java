package cc.mivito.wangyizb.download;

import android.content.Context;
import android.os.Environment;

import cc.mivito.wangyizb.model.VideoBean;

import java.io.File;

/**
 * 录像下载器：存到存储卡，从记录的长度继续下载（一个线程）
 */
public class AbFileDownloader {

	private VideoBean mDownFile;
	private DownFileDao mDownFileDao;
	private AbDownloadThread mThread;
	private boolean flag = true;// 取消下载时为 false

	public AbFileDownloader(Context context, VideoBean downFile, int threadNum) {
		this.mDownFile = downFile;
		mDownFileDao = DownFileDao.getInstance(context);
	}

	public void download(AbDownloadProgressListener listener) {
		File dir = new File(Environment.getExternalStorageDirectory(), "wangyizb");
		dir.mkdirs();
		File file = new File(dir, mDownFile.getFs_id() + ".mp4");
		VideoBean stored = mDownFileDao.getDownFile(mDownFile.getFs_id());
		mDownFile.setDownLength(stored != null && file.exists() ? stored.getDownLength() : 0);
		mDownFile.setFileLocalPath(file.getAbsolutePath());
		mDownFileDao.save(mDownFile);
		if (flag) {
			mThread = new AbDownloadThread(mDownFile, mDownFileDao, listener);
			mThread.start();
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public AbDownloadThread getThreads() {
		return mThread;
	}
}
