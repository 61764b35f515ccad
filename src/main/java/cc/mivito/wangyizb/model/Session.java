/*
 * Static holder of the logged-in user, set on login and read by other screens; null until set.
 */
package cc.mivito.wangyizb.model;

/**
 * 当前登录的用户
 */
public class Session {

	private static UCUser user;

	public static UCUser getUser() {
		return user;
	}

	public static void setUser(UCUser user) {
		Session.user = user;
	}
}
