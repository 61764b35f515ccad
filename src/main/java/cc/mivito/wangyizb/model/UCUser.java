/*
 * User built from the login response's "user" object; absent keys read as empty strings. nickname
 * is the only field that can change, after a successful rename.
 */
package cc.mivito.wangyizb.model;

import org.json.JSONObject;

public class UCUser {

	private String nickname;
	private String userImageUrl;// 头像地址，没有时为空
	private String mobile;

	public UCUser(JSONObject json) {
		nickname = json.optString("nickname");
		userImageUrl = json.optString("user_image_url");
		mobile = json.optString("mobile");
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public String getMobile() {
		return mobile;
	}
}
