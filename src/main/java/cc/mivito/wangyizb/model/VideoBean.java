/*
 * One cloud recording and its local download progress. The constructor sets the server fields.
 * State, downLength and fileLocalPath come from DownFileDao records or the downloader. isSeleted
 * holds the selection for edit mode in MediaFragment.
 */
package cc.mivito.wangyizb.model;

/**
 * 云端的一个录像
 */
public class VideoBean {

	private String fs_id;
	private String path;// 录像地址
	private String view_url;// 录像图片
	private int state;// 下载状态：0 未下载，1 已下载，2 正在下载，3 下载暂停
	/**
	 * Bytes expected, taken from the list's size or from the stored record; DownFileDao compares
	 * it with downLength to derive state.
	 */
	private long totalLength;
	/**
	 * Bytes written so far; this is also where a resumed download's Range starts.
	 */
	private long downLength;
	private String fileLocalPath;
	private boolean isSeleted;

	public VideoBean(String fs_id, String path, String view_url, long totalLength) {
		this.fs_id = fs_id;
		this.path = path;
		this.view_url = view_url;
		this.totalLength = totalLength;
	}

	public String getFs_id() {
		return fs_id;
	}

	public String getPath() {
		return path;
	}

	public String getView_url() {
		return view_url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getDownLength() {
		return downLength;
	}

	public void setDownLength(long downLength) {
		this.downLength = downLength;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}
}
