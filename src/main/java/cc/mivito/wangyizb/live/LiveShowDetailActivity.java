/*
 * Device detail screen for the Video passed in the "video" extra. For the user's own devices
 * (from_my true) it shows a TuneWheel time axis set to the current time and fills it from the
 * server's record and event lists. Zoom buttons change the wheel's scale. When the wheel reports a
 * chosen range, the screen opens the server's playback address for that range in an app that
 * handles video/mp4.
 */
package cc.mivito.wangyizb.live;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.base.BaseActivity;
import cc.mivito.wangyizb.http.URLConstants;
import cc.mivito.wangyizb.model.Video;
import cc.mivito.wangyizb.utils.HttpUtil;
import cc.mivito.wangyizb.view.TuneWheel;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 设备详情：自己的设备显示录像时间轴，松手播放录像
 */
public class LiveShowDetailActivity extends BaseActivity implements TuneWheel.OnValueChangeListener {

	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_liveNo)
	TextView tv_liveNo;
	@ViewInject(R.id.tv_desc)
	TextView tv_desc;
	@ViewInject(R.id.ll_wheel)
	View ll_wheel;
	@ViewInject(R.id.tuneWheel)
	TuneWheel tuneWheel;
	private Video video;

	@Override
	protected void init() {
		layoutId = R.layout.activity_live_detail;
		// Read in init, which BaseActivity calls before initViews, so video is set by the time the
		// views are filled.
		video = (Video) getIntent().getSerializableExtra("video");
	}

	@Override
	protected void initViews() {
		tv_name.setText(video.getName());
		tv_liveNo.setText(video.getLiveNo());
		tv_desc.setText(video.getLiveDesc());
		// Without from_my the wheel is hidden and neither list is requested.
		if (!getIntent().getBooleanExtra("from_my", false)) {
			ll_wheel.setVisibility(View.GONE);
			return;
		}
		tuneWheel.setValueChangeListener(this);
		// The wheel is positioned in epoch seconds, i.e. milliseconds divided by 1000.
		tuneWheel.updateValue(System.currentTimeMillis() / 1000);
		// The two requests run in parallel and may answer in either order.
		HttpUtil.getRecordList(this, video.getDeviceId(), new HttpUtil.CallBack() {
			@Override
			public void onResult(JSONObject result) {
				// The raw JSON text goes to the wheel as is; a failed request passes
				// {"code":-1,...} here too.
				tuneWheel.setPlayList(result.toString());
			}
		});
		HttpUtil.getEventList(this, video.getDeviceId(), new HttpUtil.CallBack() {
			@Override
			public void onResult(JSONObject result) {
				tuneWheel.setEventList(result.toString());
				// Redraws after the events arrive so they show on the axis.
				tuneWheel.invalidate();
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	@OnClick({ R.id.btn_zoom_in, R.id.btn_zoom_out })
	private void onZoom(View v) {
		if (v.getId() == R.id.btn_zoom_in) {
			tuneWheel.increaseSpace();
		} else {
			tuneWheel.decreaseSpace();
		}
	}

	/**
	 * 从 start 开始播放 st 到 et 的录像
	 */
	@Override
	public void onVodInfoGet(long st, long et, long start) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Example: device d1 with st 100, et 200 and start 150 gives SERVER_URL +
		// "/vod/d1?st=100&et=200&start=150".
		intent.setDataAndType(Uri.parse(URLConstants.SERVER_URL + "/vod/" + video.getDeviceId() + "?st=" + st + "&et="
				+ et + "&start=" + start), "video/mp4");
		// Needs an installed app that can view video/mp4; without one startActivity throws
		// ActivityNotFoundException.
		startActivity(intent);
	}
}
