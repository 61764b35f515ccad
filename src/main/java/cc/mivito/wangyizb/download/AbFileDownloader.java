/*
 * Prepares and waits on one recording download. It picks the local file in the app's external
 * files dir, chooses the resume offset from the stored record and saves the record. It then starts
 * an AbDownloadThread, joins it and rethrows its IOException. If setFlag(false) is called before
 * download, the record is still saved but no thread starts.
 */
package cc.mivito.wangyizb.download;

import android.content.Context;

import cc.mivito.wangyizb.model.VideoBean;

import java.io.File;

/**
 * 录像下载器：存到存储卡，从记录的长度继续下载（一个线程）
 */
public class AbFileDownloader {

	private File dir;// 存储卡上本应用的目录
	private VideoBean mDownFile;
	private DownFileDao mDownFileDao;
	private AbDownloadThread mThread;
	private volatile boolean flag = true;// 取消下载时为 false

	public AbFileDownloader(Context context, VideoBean downFile, int threadNum) {
		this.mDownFile = downFile;
		mDownFileDao = DownFileDao.getInstance(context);
		dir = context.getExternalFilesDir(null);
	}

	/**
	 * 下载到结束或暂停才返回，下载失败时抛出异常
	 */
	public void download(AbDownloadProgressListener listener) throws Exception {
		// The file name is fs_id plus ".mp4", so each recording maps to one file.
		File file = new File(dir, mDownFile.getFs_id() + ".mp4");
		VideoBean stored = mDownFileDao.getDownFile(mDownFile.getFs_id());
		// 暂停过的从记录的长度继续，下载完的重新下载
		mDownFile.setDownLength(stored != null && stored.getState() == 3 && file.exists() ? stored.getDownLength() : 0);
		mDownFile.setFileLocalPath(file.getAbsolutePath());
		mDownFileDao.save(mDownFile);
		if (flag) {
			mThread = new AbDownloadThread(mDownFile, mDownFileDao, listener);
			mThread.start();
			// join blocks until the worker ends, so download returns only after completion, a stop
			// or a failure, and must not run on the main thread.
			mThread.join();
			if (mThread.error != null) {
				throw mThread.error;
			}
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public AbDownloadThread getThreads() {
		return mThread;
	}
}
