/*
 * Worker thread that resumes one recording download. It asks the server for the bytes from the
 * stored downloaded length onward and writes them at that offset in the local file. After each
 * chunk it stores the new length through DownFileDao and reports it to the listener. A failure is
 * kept in error for the thread that joins it.
 */
package cc.mivito.wangyizb.download;

import cc.mivito.wangyizb.model.VideoBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：从已下载的长度请求余下的字节，写入文件并记录
 */
public class AbDownloadThread extends Thread {

	private VideoBean mDownFile;
	private DownFileDao mDownFileDao;
	private AbDownloadProgressListener listener;
	/**
	 * Cleared by setFlag(false) from another thread; volatile so the loop sees the change and
	 * stops after the current chunk.
	 */
	private volatile boolean flag = true;// 为 false 时停止
	IOException error;// 下载失败时的异常

	public AbDownloadThread(VideoBean downFile, DownFileDao downFileDao, AbDownloadProgressListener listener) {
		this.mDownFile = downFile;
		this.mDownFileDao = downFileDao;
		this.listener = listener;
	}

	@Override
	public void run() {
		long downLength = mDownFile.getDownLength();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mDownFile.getPath()).openConnection();
			// Open-ended Range, so only the missing tail is sent; e.g. downLength 4096 gives
			// "bytes=4096-".
			conn.setRequestProperty("Range", "bytes=" + downLength + "-");
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(mDownFile.getFileLocalPath(), "rw");
			// Seeks to the same offset so the resumed bytes follow those already on disk.
			out.seek(downLength);
			byte[] buffer = new byte[8192];
			int len;
			while (flag && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downLength += len;
				// Rechecked after the write, so a stop request during the write leaves the stored
				// length and the listener at the last saved chunk.
				if (flag) {
					mDownFile.setDownLength(downLength);
					mDownFileDao.save(mDownFile);
					listener.onDownloadSize(downLength);
				}
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// Kept instead of thrown so the thread that joined this one can rethrow it.
			error = e;
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
