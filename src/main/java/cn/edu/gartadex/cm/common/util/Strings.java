/*
 * Null-safe string helpers: null maps to "" and counts as empty, like a zero-length string.
 */
package cn.edu.gartadex.cm.common.util;

/**
 * 字符串工具类
 * 
 * 
 */
public class Strings {

	public static String nullToEmpty(Object str) {
		return str == null ? "" : str.toString();
	}

	public static boolean nullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
