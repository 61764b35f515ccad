/*
 * Global mutable settings: the base URL that every server request and the playback address are
 * built on, and the cached device list.
 */
package cc.mivito.wangyizb.http;

import java.util.List;

import cc.mivito.wangyizb.model.Video;

public class URLConstants {

	/** 服务器地址，默认本机 */
	public static String SERVER_URL = "http://127.0.0.1:8080";

	/** 设备列表：获取一次后保存，退出登录时清空 */
	public static List<Video> list;
}
