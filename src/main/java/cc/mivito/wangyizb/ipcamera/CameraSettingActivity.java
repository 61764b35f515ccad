/*
 * Shows the device details passed as string extras in one text view, one "label：value" line per
 * key.
 */
package cc.mivito.wangyizb.ipcamera;

import android.content.Intent;
import android.widget.TextView;

import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.base.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设备设置：显示传来的设备信息
 */
public class CameraSettingActivity extends BaseActivity {

	/**
	 * KEYS and LABELS are parallel arrays: index i of one matches index i of the other, so both
	 * must keep the same length and order.
	 */
	private static final String[] KEYS = { "deviceName", "liveNo", "deviceId", "shareId", "deviceType",
			"deviceStatus", "createDate", "accountPhone" };
	private static final String[] LABELS = { "名称", "台号", "设备ID", "分享ID", "类型", "状态", "创建时间", "账号" };

	@ViewInject(R.id.tv_device)
	TextView tv_device;

	@Override
	protected void init() {
		layoutId = R.layout.activity_camera_setting;
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < KEYS.length; i++) {
			String value = intent.getStringExtra(KEYS[i]);
			if ("deviceStatus".equals(KEYS[i])) {
				// Status is shown as text: "0" maps to offline, and any other value, including a
				// missing extra, maps to online.
				value = getString("0".equals(value) ? R.string.camera_offline : R.string.camera_online);
			}
			// A missing extra is appended as the text "null", as StringBuilder does with a null
			// String.
			text.append(LABELS[i]).append("：").append(value).append('\n');
		}
		tv_device.setText(text);
	}

	@Override
	protected void initEvents() {
	}
}
