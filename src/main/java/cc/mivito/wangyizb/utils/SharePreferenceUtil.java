/*
 * Wraps the app's private "wangyizb" preferences file to store the bound cloud account and the
 * user's access token. Each setter commits synchronously before returning, and each getter returns
 * null while no value is stored.
 */
package cc.mivito.wangyizb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences("wangyizb", Context.MODE_PRIVATE);
	}

	/** 绑定的云账号 */
	public String getBindCloud() {
		return sp.getString("bind_cloud", null);
	}

	public void setBindCloud(String bindCloud) {
		sp.edit().putString("bind_cloud", bindCloud).commit();
	}

	public String getUserAccessToken() {
		return sp.getString("access_token", null);
	}

	public void setUserAccessToken(String accessToken) {
		sp.edit().putString("access_token", accessToken).commit();
	}
}
