/*
 * Login screen. The login button sends mobile and password to the server. On code 0 it stores the
 * returned user in Session and the access token in preferences, opens the main screen and closes
 * itself. Otherwise it shows the server's message. HttpUtil then adds the saved token to every
 * later request.
 */
package cc.mivito.wangyizb.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.mivito.wangyizb.MainActivity;
import cc.mivito.wangyizb.R;
import cc.mivito.wangyizb.base.BaseActivity;
import cc.mivito.wangyizb.model.Session;
import cc.mivito.wangyizb.model.UCUser;
import cc.mivito.wangyizb.utils.HttpUtil;
import cc.mivito.wangyizb.utils.SharePreferenceUtil;
import cc.mivito.wangyizb.view.ToastUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.et_mobile)
	EditText et_mobile;
	@ViewInject(R.id.et_password)
	EditText et_password;

	@Override
	protected void init() {
		layoutId = R.layout.activity_login;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@OnClick(R.id.btn_login)
	private void login(View v) {
		HttpUtil.login(this, et_mobile.getText().toString(), et_password.getText().toString(),
				new HttpUtil.CallBack() {
					@Override
					public void onResult(JSONObject result) {
						// On a network failure HttpUtil supplies code -1 with its own message, so
						// the else branch shows that message too.
						if (result.optInt("code") == 0) {
							Session.setUser(new UCUser(result.optJSONObject("user")));
							// The token is saved before the main screen starts, so that screen's
							// requests carry it.
							new SharePreferenceUtil(LoginActivity.this).setUserAccessToken(result
									.optString("access_token"));
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							// finish takes login off the back stack.
							finish();
						} else {
							ToastUtils.showShort(LoginActivity.this, result.optString("msg"));
						}
					}
				});
	}
}
