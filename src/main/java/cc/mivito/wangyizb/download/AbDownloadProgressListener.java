package cc.mivito.wangyizb.download;

/**
 * Called on the download thread after every chunk is written.
 */
public interface AbDownloadProgressListener {

	/**
	 * @param size 文件已下载的字节数
	 */
	void onDownloadSize(long size);
}
