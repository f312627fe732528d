/*
 * Formats a byte count as a readable size string in bytes, KB, MB or GB, dividing by powers of
 * 1024 and keeping two decimals.
 */
package com.welvivel.piaoke.xiaozhushou.util;

import java.text.DecimalFormat;

public class SizeFormaterUtil {

	/* format a byte count as a readable size */
	public static String getDataSize(long size) {

		if (size < 0) {
			size = 0;
		}

		String result = "";
		final DecimalFormat formater = new DecimalFormat("####.00");// 保留两个小数点
		// For example 1536 bytes gives 1536/1024 = 1.5, formatted as "1.50KB"; negative input was
		// clamped to 0 above and prints "0字节".
		if (size < 1024) {
			result = String.valueOf(size) + "字节";
		} else if (size < 1024 * 1024) {
			// 1 KB = 1024 bytes
			float kbsize = size / 1024f;
			result = formater.format(kbsize) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			// 1 MB = 1024 * 1024 bytes
			float mbsize = size / 1024f / 1024f;
			result = formater.format(mbsize) + "MB";
		} else if (size < 1024L * 1024 * 1024 * 1024) {
			// 1 GB = 1024 * 1024 * 1024 bytes
			float gbsize = size / 1024f / 1024f / 1024f;
			result = formater.format(gbsize) + "GB";
		} else {
			result = "size: error";
		}

		return result;
	}
}
