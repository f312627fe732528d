// Stands in for the private com.jack helper library (com.jack.utils.Trace), which no registry serves.
package com.jack.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class Trace {

	private static final String TAG = "Trace";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
