package cn.edu.gartadex.cm.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 文件工具类
 * 
 * 
 */
public class Files {

	public static void closeQuietly(Closeable closeable) {
		// null is allowed and an IOException from close is dropped.
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
