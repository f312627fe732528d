/*
 * Singleton over the private preference file named piaoke. Its typed getters fall back to the
 * caller's default, and its savers write each value at once.
 */
package com.welvivel.piaoke.msg.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvivel.piaoke.PiaoKeApplication;

/**
 * 消息相关的设置; 与 com.jack.utils.SharedPreferenceTool 共用一个存储 "piaoke"
 */
public class SharedPreferenceTool {
	/** 新消息通知 */
	public static final String NEW_MSG_NOTICE_KEY = "NEW_MSG_NOTICE_KEY";
	/** 不接收消息 */
	public static final String NO_MSG_RECIEVED_KEY = "NO_MSG_RECIEVED_KEY";

	private static SharedPreferenceTool instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SharedPreferenceTool(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("piaoke", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferenceTool getInstance() {
		// Rebuilt whenever the application context object differs from the one the instance holds,
		// so the instance never keeps an old context.
		if (instance == null || instance.context != PiaoKeApplication.mContext) {
			instance = new SharedPreferenceTool(PiaoKeApplication.mContext);
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success flag is not checked.
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
