/*
 * My devices tab: a grid of the user's devices. The list is fetched once and cached in
 * URLConstants.list. Later views reuse the cache and skip the request while it is set.
 */
package cc.mivito.wangyizb.tabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.adapter.FragmentMyGridAdapter;
import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.model.Video;
import cc.mivito.wangyizb.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备
 */
public class MyDeviceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_device, container, false);
		// Final so the request callback can fill it.
		final FragmentMyGridAdapter adapter = new FragmentMyGridAdapter(this, getActivity());
		gridView.setAdapter(adapter);
		// 设备列表获取一次后保存在 URLConstants.list
		if (URLConstants.list != null) {
			adapter.AddData(URLConstants.list);
		} else {
			HttpUtil.getDevices(getActivity(), new HttpUtil.CallBack() {
				@Override
				public void onResult(JSONObject result) {
					JSONArray array = result.optJSONArray("list");
					// A failed request has no "list", so nothing is cached and the next view tries
					// again.
					if (array != null) {
						List<Video> devices = new ArrayList<Video>();
						for (int i = 0; i < array.length(); i++) {
							devices.add(new Video(array.optJSONObject(i)));
						}
						// Cached before display so later views skip the request.
						URLConstants.list = devices;
						adapter.AddData(devices);
					}
				}
			});
		}
		return gridView;
	}
}
