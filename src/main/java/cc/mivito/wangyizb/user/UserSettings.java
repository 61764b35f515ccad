/*
 * Nickname editor, prefilled from the session user. Save sends the new name to the server. Only on
 * success does it update the session copy, return EDIT_USERINFO_RESULT to the starting activity
 * and close.
 */
package cc.mivito.wangyizb.user;

import android.view.View;
import android.widget.EditText;

import cc.mivito.wangyizb.MainActivity;
import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.base.BaseActivity;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.utils.HttpUtil;
import cc.mivito.wangyizb.view.ToastUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 修改用户信息（昵称）
 */
public class UserSettings extends BaseActivity {

	@ViewInject(R.id.et_nickname)
	EditText et_nickname;

	@Override
	protected void init() {
		layoutId = R.layout.activity_user_settings;
	}

	@Override
	protected void initViews() {
		// Requires a logged-in user in Session.
		et_nickname.setText(Session.getUser().getNickname());
	}

	@Override
	protected void initEvents() {
	}

	@OnClick(R.id.btn_save)
	private void save(View v) {
		// Captured before the request so the callback stores exactly the name that was sent.
		final String nickname = et_nickname.getText().toString();
		HttpUtil.updateNickname(this, nickname, new HttpUtil.CallBack() {
			@Override
			public void onResult(JSONObject result) {
				if (result.optInt("code") == 0) {
					// The local copy changes only after the server accepts it, so a failure leaves
					// the old name in place.
					Session.getUser().setNickname(nickname);
					setResult(MainActivity.EDIT_USERINFO_RESULT);
					finish();
				} else {
					ToastUtils.showShort(UserSettings.this, result.optString("msg"));
				}
			}
		});
	}
}
