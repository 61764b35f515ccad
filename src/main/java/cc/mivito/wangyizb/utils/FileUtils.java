/*
 * Asks a URL for its size with a HEAD request and returns the Content-Length, which is -1 when the
 * server does not send one.
 */
package cc.mivito.wangyizb.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * 服务器给出的文件长度
	 */
	public static int getContentLengthFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("HEAD");
		int length = conn.getContentLength();
		conn.disconnect();
		return length;
	}
}
