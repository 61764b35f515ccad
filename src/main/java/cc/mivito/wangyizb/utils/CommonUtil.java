/*
 * Formats a byte count: below 1 MB as whole KB by integer division (1536 gives "1KB"), otherwise
 * as MB with up to one decimal (1572864 gives "1.5MB").
 */
package cc.mivito.wangyizb.utils;

import java.text.DecimalFormat;

public class CommonUtil {

	/**
	 * 文件大小描述：1MB 以下用 KB，例如 "512KB"、"1.5MB"
	 */
	public static String getSizeDesc(long size) {
		if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		}
		return new DecimalFormat("0.#").format(size / (1024.0 * 1024)) + "MB";
	}
}
