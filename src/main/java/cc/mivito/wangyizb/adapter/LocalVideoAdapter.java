/*
 * Backs a GridView of VideoBean items, each cell showing a cover image, a multi-select checkbox
 * and a download progress row, using the state codes listed below. getView binds a ViewHolder,
 * wires the play and download buttons, then calls refreshDownloadStatus to draw the progress row
 * from the bean's state. downloadVideo starts a background thread that stores the total length,
 * creates an AbFileDownloader kept in mFileDownloaders by path, and gets progress through a
 * listener that posts view updates to the handler. pauseFileDown sets state 3 and clears the flags
 * of the stored downloader and its thread. setGridView must be called before a download reports
 * progress, because the listener reads the grid's visible range.
 */
package cc.mivito.wangyizb.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.download.AbDownloadProgressListener;
import cc.mivito.wangyizb.download.AbDownloadThread;
import cc.mivito.wangyizb.download.AbFileDownloader;
import cc.mivito.wangyizb.download.DownFileDao;
import cc.mivito.wangyizb.model.VideoBean;
import cc.mivito.wangyizb.tabFragment.MediaFragment;
import cc.mivito.wangyizb.utils.ChoseVideoListener;
import cc.mivito.wangyizb.utils.CommonUtil;
import cc.mivito.wangyizb.utils.FileUtils;
import cc.mivito.wangyizb.view.RoundProgressBar;
import cc.mivito.wangyizb.view.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 本地下载数据
// 下载状态：0 未下载，1 已下载，2 正在下载，3 下载暂停
public class LocalVideoAdapter extends BaseAdapter {

	private boolean isEditor = false;
	Map<Integer, Boolean> mapselect = new HashMap<Integer, Boolean>();

	/**
	 * Read by the progress listener to find the child view that shows a given position; stays null
	 * until setGridView is called.
	 */
	private GridView gridView;
	private DisplayImageOptions options = null;
	Context context;

	/**
	 * Null until addData or setData runs; getCount treats null as empty, but getItem,
	 * downloadVideo and refreshDownloadStatus read it without a check.
	 */
	private ArrayList<VideoBean> videoLists = null;
	private ChoseVideoListener mChoseVideoListener = null;

	LayoutInflater infalter;
	private Handler handler;

	/**
	 * Keyed by the video's path so pauseFileDown can find the downloader started for that item;
	 * concurrent because download threads put into it while pauseFileDown removes from it on the
	 * caller's thread.
	 */
	public Map<String, AbFileDownloader> mFileDownloaders = null;// 下载器集合
	private DownFileDao mDownFileDao;

	/**
	 * Read each time a cell is bound, so setIsShowDelete and cancelAllSelect take effect on the
	 * redraw they trigger.
	 */
	private boolean isShowDelete;// 标记声明：当前是否处于显示复选框的状态
	// 声明布局组件
	private ViewHolder holder = null;
	private AbDownloadProgressListener mDownloadProgressListener;

	public LocalVideoAdapter(Context c, DisplayImageOptions options,
			boolean isShow) {
		this.context = c;
		infalter = LayoutInflater.from(c);
		this.options = options;
		this.isShowDelete = isShow;
		// Looked up by the play button to get the local file path of a finished download.
		mDownFileDao = DownFileDao.getInstance(context);

		mFileDownloaders = new ConcurrentHashMap<String, AbFileDownloader>();
		// Bound to the looper of the thread that builds the adapter; download threads post every
		// view change through it.
		handler = new Handler();
	}

	public void setGridView(GridView view) {
		this.gridView = view;
	}

	/**
	 * With isRefresh false the old list is dropped and a new one holds only list; with isRefresh
	 * true list is appended, e.g. 10 items plus 5 gives 15. A null list throws from addAll.
	 */
	public void addData(List<VideoBean> list, boolean isRefresh) {
		if (!isRefresh) {
			if (videoLists != null) {
				videoLists.clear();
				videoLists = null;
			}
		}
		if (videoLists == null) {
			videoLists = new ArrayList<VideoBean>();
		}
		videoLists.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * The guard only skips an unset or empty list, so an out-of-range position still throws from
	 * remove.
	 */
	public void delete(int position) {
		if (videoLists != null && videoLists.size() > 0) {
			videoLists.remove(position);
			this.notifyDataSetChanged();
		}
	}

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		this.notifyDataSetChanged();
	}

	public ArrayList<VideoBean> getData() {
		return videoLists;
	}

	/**
	 * The caller's list becomes the backing list, so later changes to it show through;
	 * invalidation tells the grid the old data is gone.
	 */
	public void setData(ArrayList<VideoBean> video) {
		videoLists = video;
		this.notifyDataSetInvalidated();
	}

	/**
	 * Clears every selected flag and leaves delete mode; when no list is set it does nothing, not
	 * even leaving delete mode.
	 */
	public void cancelAllSelect() {
		if (videoLists != null) {
			for (int i = 0; i < videoLists.size(); i++) {
				if (videoLists.get(i).isSeleted()) {
					videoLists.get(i).setSeleted(false);
				}
			}
			isShowDelete = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return videoLists == null ? 0 : videoLists.size();
	}

	@Override
	public VideoBean getItem(int position) {
		return videoLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// New views get a new ViewHolder as their tag and recycled views reuse theirs; either way
		// the holder field is set to it, and refreshDownloadStatus and downloadVideo draw into
		// that field.
		if (convertView == null) {
			// 获取布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_grid_item, parent, false);
			// 初始化ViewHolder
			holder = new ViewHolder();

			holder.progress = (ProgressBar) (convertView
					.findViewById(R.id.received_progress));
			holder.received_progress_percent = (TextView) convertView
					.findViewById(R.id.received_progress_percent);
			holder.received_progress_number = (TextView) convertView
					.findViewById(R.id.received_progress_number);
			holder.received_progressBar = (RelativeLayout) convertView
					.findViewById(R.id.received_progressBar);

			holder.imgQueue = (ImageView) convertView
					.findViewById(R.id.videoQueue);

			holder.imgQueueMultiSelected = (ImageView) convertView
					.findViewById(R.id.video_cb_select_tag);
			holder.playBtn = (Button) convertView.findViewById(R.id.video_play);
			holder.layerView = convertView.findViewById(R.id.v_selected_frame);

			holder.roundProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar);
			holder.roundProgressBar.setRoundWidth(5);
			holder.roundProgressBar.setTextSize(24);
			holder.video_download = (Button) convertView
					.findViewById(R.id.video_download);

			// 某些视频直接显示 是否删除
			if (isShowDelete) {
				holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			} else {
				holder.imgQueueMultiSelected.setVisibility(View.GONE);
			}
			// 为view设置标签
			convertView.setTag(holder);

		} else {

			// 取出holder
			holder = (ViewHolder) convertView.getTag();
			holder.imgQueueMultiSelected.setVisibility(View.GONE);
			// 判断视频是否能够删除
			if (isShowDelete) {
				holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			} else {
				holder.imgQueueMultiSelected.setVisibility(View.GONE);
			}
		}
		holder.progress.setFocusable(false);
		// Captured for the play listener, which reads the bean's state when clicked rather than at
		// bind time.
		final VideoBean video = getItem(position);
		holder.playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play clicks are ignored while MediaFragment.isEdite is set.
				if (!MediaFragment.isEdite) {
					if (video.getState() == 1) {// 已经下载好跳转到播放器播放
						// For state 1 the stored record, looked up by fs_id, supplies the local
						// path, which is opened by any app that handles video/mp4.
						VideoBean downloadedVideo = mDownFileDao.getDownFile(video
								.getFs_id());
						Uri uri = Uri.parse(downloadedVideo.getFileLocalPath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/mp4");
						context.startActivity(intent);
					} else if (video.getState() == 2) {// 正在下载该视频
						showShortToast("正在下载请稍候！");
					} else {
						// 提示框跳转播放视频
						showPlayDialog(video.getPath());
					}
				}
			}
		});

		holder.video_download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// downloadVideo reads videoLists at this index when the click happens.
				downloadVideo(position);
			}
		});

		// Image loading and selection drawing are wrapped so an exception there is only printed
		// and the cell still gets its download status below.
		try {
			String imageUrl = videoLists.get(position).getView_url();
			ImageLoader.getInstance().displayImage(imageUrl, holder.imgQueue,
					options);

			if (videoLists.get(position).isSeleted()) {
				holder.imgQueueMultiSelected.setImageResource(R.drawable.check);
				holder.layerView
						.setBackgroundResource(R.color.image_selected_color);
			} else {
				holder.imgQueueMultiSelected
						.setImageResource(R.drawable.unchecked);
				holder.layerView.setBackgroundResource(R.color.transparent);
			}
			// A new listener per bind carries this cell's current position.
			holder.imgQueueMultiSelected
					.setOnClickListener(new MultiSelectListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.progress.setFocusable(false);
		// Runs after holder has been set for this convertView, so the status is drawn into this
		// cell.
		refreshDownloadStatus(position);
		return convertView;
	}

	/**
	 * Builds a centred short toast from the common_toast layout; any exception is swallowed, so
	 * callers never see a failure.
	 */
	public void showShortToast(String text) {
		try {
			View toastRoot = LayoutInflater.from(context).inflate(
					R.layout.common_toast, null);
			((TextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastRoot);
			toast.show();
		} catch (Exception e) {

		}
	}

	/**
	 * 点击下载视频按钮响应事件
	 * 
	 * @param position
	 */
	public void downloadVideo(final int position) {
		final VideoBean mDownFile = videoLists.get(position);
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Without mounted external storage nothing changes state and no redraw happens.
		if (!sdCardExist) {
			ToastUtils.showShort(context, "没找到存储卡");
		} else {

			// A new listener replaces the field on each call; the thread started below keeps this
			// call's listener in a final local.
			mDownloadProgressListener = new AbDownloadProgressListener() {

				@Override
				public void onDownloadSize(long size) {
					// Skipped while the total length is 0, which would divide by zero.
					if (mDownFile.getTotalLength() != 0) {// 避免除数为0

						// Percent of bytes received, e.g. 2500000 of 10000000 gives 25; size is a
						// long, so the product is long.
						final int progress = (int) (size * 100 / mDownFile
								.getTotalLength());
						// Compared with the bar in the holder field, which is the last cell bound,
						// not necessarily this item's cell.
						if (progress != holder.progress.getProgress()) {
							Log.e("size", "进度条度数：" + progress + "文件大小：" + size);
							// The view update goes through the handler because this callback may
							// run on the download thread.
							handler.post(new Runnable() {

								@Override
								public void run() {

									int firstVisiblePosition = gridView
											.getFirstVisiblePosition();
									int lastVisiblePosition = gridView
											.getLastVisiblePosition();

									// Only a visible cell is touched; an off-screen item is drawn
									// from its bean's state when getView binds it.
									if (position >= firstVisiblePosition
											&& position <= lastVisiblePosition) {
										// Child index within the grid, e.g. position 7 with first
										// visible 4 is child 3.
										int offset = position
												- firstVisiblePosition;
										Log.e("size", "index=" + position
												+ "visiblePos="
												+ firstVisiblePosition
												+ "offset=" + offset);
										// 这就是需要刷新的item
										View view = gridView
												.getChildAt(offset);

										if (view.getTag() instanceof ViewHolder) {
											ViewHolder holder = (ViewHolder) view
													.getTag();
											// 设置进度条
											holder.progress.setProgress(progress);
											// 设置百分比
											holder.received_progress_percent
													.setText(progress + "%");
										}
									}

								}
							});

						}
						// When received bytes equal the total, the bean becomes playable and the
						// whole grid is redrawn on the handler's thread.
						if (mDownFile.getTotalLength() == size) {
							// 将下载状态设置为“已下载”（即可以播放）
							mDownFile
									.setState(1);
							handler.post(new Runnable() {

								@Override
								public void run() {
									notifyDataSetChanged();
								}
							});

						}
					}
				}
			};
			// 下载视频
			// 判断当前视频是否可下载
			if (mDownFile.getState() == 0
					|| mDownFile.getState() == 3) {// 第一次下载或者是暂停状态
				// Only states 0 and 3 start a download. State 2 is set before the thread starts,
				// so a second click while it runs starts nothing.
				holder.received_progressBar.setVisibility(View.VISIBLE);// 显示进度条
				mDownFile.setState(2);// 将下载状态设为“正在下载”
				final AbDownloadProgressListener listener = mDownloadProgressListener;
				new Thread(new Runnable() {// 开启线程

							@Override
							public void run() {
								try {
									// 获取视频长度
									int totalLength = FileUtils.getContentLengthFromUrl(mDownFile.getPath());
									// The length is fetched on this thread and stored before the
									// downloader is built, so the listener's percentage can use
									// it.
									mDownFile.setTotalLength(totalLength);// 设置视频长度

									AbFileDownloader mFileDownloader = new AbFileDownloader(
											context, mDownFile, 1);
									// 放入下载器集合, 便于对下载的管理和控制
									mFileDownloaders.put(mDownFile.getPath(),
											mFileDownloader);
									// 开始下载 file
									mFileDownloader
											.download(listener);
								} catch (Exception e) {
									e.printStackTrace();
									// Any exception, including a failed length request, sets state
									// 3 so the download button shows again; the redraw is posted
									// to the handler.
									mDownFile.setState(3);// 下载失败, 可以再次下载
									handler.post(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
								}
							}
						}).start();// 开启线程
			} else if (mDownFile.getState() == 1) {
					// Clicking download on a finished item resets it to state 0, so a later click
					// downloads it again.
					mDownFile.setState(0);
			}
			// Redraws at once so the new state shows before the thread reports progress.
			notifyDataSetChanged();
		}
	}

	/*
	 * 暂停下载
	 */

	public void pauseFileDown(final VideoBean mDownFile) {

		// State 3 is set whether or not a downloader is found; no redraw is triggered here.
		mDownFile.setState(3);
		// 停止线程
		AbFileDownloader mFileDownloader = mFileDownloaders.get(mDownFile
				.getPath());
		if (mFileDownloader != null) {
			mFileDownloader.setFlag(false);// 设置取消下载标记
			AbDownloadThread mDownloadThread = mFileDownloader.getThreads();
			// The map entry is removed only when the downloader has a thread; a downloader without
			// one stays registered under the path.
			if (mDownloadThread != null) {
				mDownloadThread.setFlag(false);
				mFileDownloaders.remove(mDownFile.getPath());
			}
		}
	}

	/**
	 * 刷新下载状态方法
	 * 
	 * @param position
	 */
	public void refreshDownloadStatus(int position) {
		// Draws into the holder field, which getView has just set for this position's cell; a
		// state outside 0 to 3 leaves the cell as it was.
		VideoBean mDownFile = videoLists.get(position);
		if (mDownFile != null) {
			String path = mDownFile.getPath();
			// 设置界面的数据
			if (mDownFile.getState() == 0) {// 下载状态 "未下载"
				// 隐藏进度条、将视频百分比设置为“0%”，并显示文件大小
				holder.received_progressBar.setVisibility(View.GONE);
				holder.video_download.setVisibility(View.VISIBLE);
				// Resetting the bar matters for recycled cells that last showed another item's
				// progress.
				holder.progress.setProgress(0);
				holder.received_progress_percent.setText("0%");
				holder.received_progress_number.setText("0KB/"
						+ CommonUtil.getSizeDesc(mDownFile.getTotalLength()));
			} else if (mDownFile.getState() == 2) {// 正在下载
				// 显示进度条
				// 显示下载百分比和下载进度
				holder.received_progressBar.setVisibility(View.VISIBLE);
				holder.video_download.setVisibility(View.GONE);// 隐藏下载按钮
				// Percent is computed only when both lengths are non-zero, e.g. 3 MB of 12 MB
				// shows 25%.
				if (mDownFile.getDownLength() != 0
						&& mDownFile.getTotalLength() != 0) {

					int progress = (int) ((mDownFile.getDownLength() * 100) / mDownFile
							.getTotalLength());
					// 刷新进度条和显示下载百分比
					holder.progress.setProgress(progress);
					holder.received_progress_percent.setText(progress + "%");
					holder.received_progress_number
							.setText(CommonUtil.getSizeDesc(mDownFile
									.getDownLength())
									+ "/"
									+ CommonUtil.getSizeDesc(mDownFile
											.getTotalLength()));
				}
			} else if (mDownFile.getState() == 3) {// 下载暂停
				// A paused item shows the download button to resume; the bar appears only once
				// some bytes have arrived.
				holder.video_download.setVisibility(View.VISIBLE);
				if (mDownFile.getDownLength() != 0
						&& mDownFile.getTotalLength() != 0) {
					holder.received_progressBar.setVisibility(View.VISIBLE);
					int progress = (int) ((mDownFile.getDownLength() * 100) / mDownFile
							.getTotalLength());
					holder.progress.setProgress(progress);
					holder.received_progress_percent.setText(progress + "%");
					holder.received_progress_number
							.setText(CommonUtil.getSizeDesc(mDownFile.getDownLength())
									+ "/"
									+ CommonUtil.getSizeDesc(mDownFile.getTotalLength()));

				} else {
					holder.received_progressBar.setVisibility(View.GONE);
					holder.progress.setProgress(0);
					holder.received_progress_percent.setText("0%");
					holder.received_progress_number
							.setText("0KB/"
									+ CommonUtil.getSizeDesc(mDownFile.getTotalLength()));
				}
			} else if (mDownFile.getState() == 1) {// 已下载
				// 显示播放按钮
				holder.playBtn.setVisibility(View.VISIBLE);
				// 隐藏进度条
				holder.received_progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 提示框 是否在线播放未下载的视频
	 */
	public void showPlayDialog(final String path) {
		// Asks before streaming an undownloaded video: OK opens path with an app for video/mp4,
		// Cancel only closes the dialog.
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_text_only, null);
		final Dialog dialog = new Dialog(this.context, R.style.noAnimaDialog);
		dialog.setContentView(dialogView);

		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView ok = (TextView) dialogView.findViewById(R.id.ok);
		TextView tv_info = (TextView) dialogView.findViewById(R.id.tv_info);
		tv_info.setText("录像还未下载，确定在线播放吗？");
		// 点击“取消”按钮的事件
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 点击确认按钮的事件--直接在线播放视频
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	public void setChoseVideoListener(ChoseVideoListener listener) {
		mChoseVideoListener = listener;
	}

	/**
	 * 多选监听器
	 */
	private class MultiSelectListener implements OnClickListener {
		/**
		 * Fixed at bind time; each bind attaches a new listener, so this matches the item the cell
		 * currently shows.
		 */
		private int position = -1;

		public MultiSelectListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a registered ChoseVideoListener clicks do nothing.
			if (mChoseVideoListener != null) {
				VideoBean video = getItem(position);

				View layerView = null;
				// The checkbox's parent, when it is a ViewGroup, is the overlay tinted to show
				// selection.
				if (v.getParent() instanceof ViewGroup) {
					layerView = (View) v.getParent();
				}
				// The checkbox and overlay change only when the listener returns true; this class
				// never changes the bean's selected flag itself.
				if (video.isSeleted()) {
					if (mChoseVideoListener
							.onCancelSelect(getItem(position))) {
						((ImageView) v).setImageResource(R.drawable.unchecked);
						if (layerView != null) {
							layerView
									.setBackgroundResource(R.color.transparent);
						}
					}
				} else {
					if (mChoseVideoListener
							.onSelected(getItem(position))) {
						((ImageView) v).setImageResource(R.drawable.check);
						if (layerView != null) {
							layerView
									.setBackgroundResource(R.color.image_selected_color);
						}
					}
				}
			}
		}
	}

	/**
	 * Cached views of one grid cell, stored as the cell view's tag.
	 */
	class ViewHolder {

		public ImageView imgQueue; // 封面图片
		public ImageView imgQueueMultiSelected; // 多选框
		public View layerView;
		public Button playBtn; // 播放按钮
		public TextView received_progress_percent;// 进度百分比
		public TextView received_progress_number; // 进度数值
		public RoundProgressBar roundProgressBar;// 进度条
		public RelativeLayout received_progressBar; // 进度条动画
		public ProgressBar progress;// 进度条
		public Button video_download;// 下载按钮
	}

}
