package cn.edu.gartadex.cm.common.util;

import android.util.Log;

/**
 * 
 * debug and log utilities for android<br/>
 * make sure that call {@link Debugs#enable(boolean)} method
 * in launcher activity's {@code onCreate()} first
 * <p/>
 * enable debug for application<br/>
 * <b>adb shell setprop log.tag.yourTag</b><br/>
 * <b>adb shell rm /data/property/persist.sys.log.ctl</b><br/>
 * <b>adb shell rm /data/property/log.tag\.yourTag</b><br/>
 * 
 */

public final class Debugs {
	/**
	 * detail level log
	 */
	public static final boolean DETAIL = true;
	
	/**
	 * Mutable switch, set through enable(); all output below also needs Log.isLoggable to pass for
	 * LOG_TAG.
	 */
	public static boolean DEBUG = true;
	public static String LOG_TAG = "tinyUtils";
	
	private Debugs() {}
	
	/**
	 * return true if {@code android.util.Log} is loggable and {@link Debugs#DEBUG} is enable
	 * @return
	 */
	public static boolean logEnabled() {
		if (DEBUG) {
			// Every level, verbose included, is gated on DEBUG loggability of the tag, so v() is
			// silent unless the tag allows DEBUG.
			return Log.isLoggable(LOG_TAG, Log.DEBUG);
		}
		
		return false;
	}

	/**
	 * 
	 * @param enable
	 */
	public static void enable(boolean enable) {
		DEBUG = enable;
	}

	/**
	 * use verbose level output
	 * @param msg
	 */
	public static void v(String msg) {
		if (logEnabled()) {
			msg = buildMsg(msg);
			Log.v(LOG_TAG, msg);
		}
	}

	
	/**
	 * use error level output.
	 * never be used, if you consider that 
	 * will occur exceptions in production environment
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		if (logEnabled()) {
			msg = buildMsg(msg);
			Log.e(LOG_TAG, msg);
		}
	}
	
	/**
	 * use error level output.
	 * @param msg
	 * @param tr
	 */
	public static void e(String msg, Throwable tr) {
		// Unlike e(String), this form does not add the caller prefix from buildMsg.
		if (logEnabled()) {
			Log.e(LOG_TAG, msg, tr);
		}
	}
	
	/**
	 * use warn level output
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
		if (logEnabled()) {
			msg = buildMsg(msg);
			Log.w(LOG_TAG, msg);
		}
	}
	
	/**
	 * use warn level output
	 * 
	 * @param msg
	 */
	public static void w(String msg, Throwable t) {
		if (logEnabled()) {
			Log.w(LOG_TAG, msg, t);
		}
	}
	
	
	/**
	 * use debug level to output
	 * @param msg
	 */
	public static void d(String msg) {
		if (logEnabled()) {
			msg = buildMsg(msg);
			Log.d(LOG_TAG, msg);
		}
	}
	
	/**
	 * default LOG_TAG is "tinyUtils",
	 * call this method to custom your own LOG_TAG
	 * @param logTag your log tag
	 */
	public static void setLogTag(String logTag) {
		// On older Android releases Log.isLoggable throws IllegalArgumentException for tags longer
		// than 23 characters.
		Debugs.LOG_TAG = logTag;
	}
	

	/**
	 * build detail message including thread name, 
	 * stack trace, line number and so on.
	 * 
	 * @param oldMsg
	 * @return
	 */
	@SuppressWarnings("unused")
	private static String buildMsg(String oldMsg) {
		if (DETAIL) {
			// Index 4 skips the stack-trace frames, buildMsg and the Debugs log method, naming the
			// code that called v, d, w or e. It only holds while those methods call buildMsg
			// directly.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			return new StringBuilder()
					.append("[ ")
					.append(Thread.currentThread().getName())
					.append(": ")
					.append(caller.getFileName())
					.append(": ")
					.append(caller.getLineNumber())
					.append(": ")
					.append(caller.getMethodName())
					.append("() ] _____ ")
					.append(oldMsg)
					.toString();
		} else {
			return oldMsg;
		}
	}
	
}
