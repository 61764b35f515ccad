/*
 * Client for the app's server API. Each public method names an endpoint and its form fields and
 * passes them to post. post builds a form body with the saved access token and sends it on a new
 * thread to SERVER_URL plus the path. It parses the reply as JSON and delivers it to the callback
 * on the main thread. Any failure becomes {"code":-1,"msg":...}, so callbacks receive an object,
 * never an exception.
 */
package cc.mivito.wangyizb.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.mivito.wangyizb.http.URLConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器接口：请求在子线程里做，结果回到主线程；code 为 0 时成功，否则 msg 是服务器的说明
 */
public class HttpUtil {

	public interface CallBack {
		void onResult(JSONObject result);
	}

	/**
	 * 查询用户绑定的云账号并保存
	 */
	public static void getBindBaiduAccount(final Context context) {
		post(context, "/cloud/bind", new CallBack() {
			@Override
			public void onResult(JSONObject result) {
				// The account is stored only on success; on failure nothing is saved or shown.
				if (result.optInt("code") == 0) {
					new SharePreferenceUtil(context).setBindCloud(result.optString("account"));
				}
			}
		});
	}

	public static void login(Context context, String mobile, String password, CallBack callBack) {
		// Goes through the same post as every call, so an access_token field is sent with it,
		// empty if none is saved yet.
		post(context, "/user/login", callBack, "mobile", mobile, "password", password);
	}

	public static void updateNickname(Context context, String nickname, CallBack callBack) {
		post(context, "/user/nickname", callBack, "nickname", nickname);
	}

	public static void getDevices(Context context, CallBack callBack) {
		post(context, "/device/list", callBack);
	}

	/** 录像时间段：{"results":[[st,et],...]} */
	public static void getRecordList(Context context, String deviceId, CallBack callBack) {
		post(context, "/device/records", callBack, "deviceId", deviceId);
	}

	/** 事件：{"count":n,"list":[{"event_type","event_time","read"}]} */
	public static void getEventList(Context context, String deviceId, CallBack callBack) {
		post(context, "/device/events", callBack, "deviceId", deviceId);
	}

	public static void getVideos(Context context, CallBack callBack) {
		post(context, "/video/list", callBack);
	}

	/** fsIds 以逗号分隔 */
	public static void deleteVideos(Context context, String fsIds, CallBack callBack) {
		post(context, "/video/delete", callBack, "fs_ids", fsIds);
	}

	public static void getMessages(Context context, CallBack callBack) {
		post(context, "/message/list", callBack);
	}

	/** ids 以逗号分隔 */
	public static void deleteMessages(Context context, String ids, CallBack callBack) {
		post(context, "/message/delete", callBack, "ids", ids);
	}

	/**
	 * POST 表单（带上 access_token），params 为名、值交替
	 */
	private static void post(Context context, final String path, final CallBack callBack, String... params) {
		// The body is built on the calling thread, which also reads the preferences.
		final StringBuilder body = new StringBuilder("access_token=");
		try {
			String token = new SharePreferenceUtil(context).getUserAccessToken();
			// A missing token gives "access_token=" with an empty value.
			body.append(token == null ? "" : URLEncoder.encode(token, "UTF-8"));
			// params alternate name and value, so an odd count throws
			// ArrayIndexOutOfBoundsException. Only values are URL-encoded, not names; e.g.
			// ("mobile", "1 2") appends "&mobile=1+2".
			for (int i = 0; i < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java guarantees UTF-8, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		// A new thread per request, with no pool or limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(URLConstants.SERVER_URL + path).openConnection();
					// Sending output makes HttpURLConnection issue a POST.
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
					in.close();
					// The reply must be one JSON object; anything else ends in the catch below.
					result = new JSONObject(bytes.toString("UTF-8"));
				} catch (Exception e) {
					// Network errors, HTTP error statuses (getInputStream throws on them) and bad
					// JSON all become code -1 with a fixed message.
					result = new JSONObject();
					try {
						result.put("code", -1).put("msg", "网络连接失败");
					} catch (org.json.JSONException ignored) {
					}
				}
				final JSONObject answer = result;
				// A null callback means the result is dropped.
				if (callBack != null) {
					// Posted to the main looper so callbacks may touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callBack.onResult(answer);
						}
					});
				}
			}
		}).start();
	}
}
