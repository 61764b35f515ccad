/*
 * Cloud recordings tab. It loads the recording list from the server, uses the stored download
 * record in place of any entry with the same fs_id, and hands the list to a grid adapter. An edit
 * button toggles selection mode, kept in the static isEdite. Delete handles each selected
 * recording: it stops its download, deletes its file and record, and drops it from the grid. It
 * then asks the server to delete them all in one comma-separated call.
 */
package cc.mivito.wangyizb.tabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.adapter.LocalVideoAdapter;
import cc.mivito.wangyizb.base.WangyiApplication;
import cc.mivito.wangyizb.download.DownFileDao;
import cc.mivito.wangyizb.model.VideoBean;
import cc.mivito.wangyizb.utils.ChoseVideoListener;
import cc.mivito.wangyizb.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端录像：下载、播放、编辑删除
 */
public class MediaFragment extends Fragment implements ChoseVideoListener {

	/** 是否处于编辑状态 */
	public static boolean isEdite = false;
	private LocalVideoAdapter adapter;
	private DownFileDao mDownFileDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media, container, false);
		// Reset each time the view is created so the static flag does not carry over from an
		// earlier view.
		isEdite = false;
		mDownFileDao = DownFileDao.getInstance(getActivity());
		adapter = new LocalVideoAdapter(getActivity(),
				WangyiApplication.loaderUtils.getDefaultDisplayCameraOptions(), false);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		adapter.setGridView(gridView);
		adapter.setChoseVideoListener(this);
		gridView.setAdapter(adapter);
		view.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode clears every selection through the adapter.
				isEdite = !isEdite;
				if (isEdite) {
					adapter.setIsShowDelete(true);
				} else {
					adapter.cancelAllSelect();
				}
			}
		});
		view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		HttpUtil.getVideos(getActivity(), new HttpUtil.CallBack() {
			@Override
			public void onResult(JSONObject result) {
				JSONArray array = result.optJSONArray("list");
				if (array != null) {
					List<VideoBean> videos = new ArrayList<VideoBean>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						// 下载过的录像带上记录的状态
						VideoBean stored = mDownFileDao.getDownFile(json.optString("fs_id"));
						// A stored record keeps its state and lengths; otherwise the list's size
						// becomes totalLength and state stays 0.
						videos.add(stored != null ? stored : new VideoBean(json.optString("fs_id"),
								json.optString("path"), json.optString("view_url"), json.optLong("size")));
					}
					adapter.addData(videos, false);
				}
			}
		});
		return view;
	}

	/**
	 * 删除选中的录像：停止下载，删掉本地文件和记录，再从服务器删除
	 */
	private void deleteSelected() {
		StringBuilder fsIds = new StringBuilder();
		// Walks from the end so adapter.delete(i) does not shift positions still to be visited;
		// e.g. items selected at 1 and 3 are deleted as 3, then 1.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			VideoBean video = adapter.getItem(i);
			if (video.isSeleted()) {
				// Stops any running download before its file is removed.
				adapter.pauseFileDown(video);
				VideoBean stored = mDownFileDao.getDownFile(video.getFs_id());
				if (stored != null) {
					// The file and record are removed only when a record exists, that is, when the
					// recording was downloaded at some point.
					new File(stored.getFileLocalPath()).delete();
					mDownFileDao.delete(video.getFs_id());
				}
				// Ids end with a trailing comma, e.g. "a,b,".
				fsIds.append(video.getFs_id()).append(',');
				adapter.delete(i);
			}
		}
		if (fsIds.length() > 0) {
			// With a null callback the server's answer is not read, so the grid already shows the
			// deletion whatever the server does.
			HttpUtil.deleteVideos(getActivity(), fsIds.toString(), null);
		}
	}

	@Override
	public boolean onSelected(VideoBean video) {
		video.setSeleted(true);
		return true;
	}

	@Override
	public boolean onCancelSelect(VideoBean video) {
		video.setSeleted(false);
		return true;
	}
}
