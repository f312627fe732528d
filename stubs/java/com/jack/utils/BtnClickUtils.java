// Stands in for the private com.jack helper library (com.jack.utils.BtnClickUtils), which no registry serves.
package com.jack.utils;

import android.os.SystemClock;

public class BtnClickUtils {

	private static final long WINDOW_MS = 500;

	private static long lastClickTime = -WINDOW_MS;

	/**
	 * True when this click comes less than 500 ms after the last click that was let through; such
	 * a click is to be ignored and doesn't move the window.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < WINDOW_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
