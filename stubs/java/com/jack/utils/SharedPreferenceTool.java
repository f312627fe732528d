// Stands in for the private com.jack helper library (com.jack.utils.SharedPreferenceTool), which no registry serves.
package com.jack.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. The store is getSharedPreferences("piaoke", MODE_PRIVATE): the SAME one
 * that the app's own com.welvivel.piaoke.msg.tool.SharedPreferenceTool uses ("qixi"+mid is written
 * through that one and removed through this one).
 */
public class SharedPreferenceTool {

	private static final String STORE = "piaoke";

	private static final SharedPreferenceTool INSTANCE = new SharedPreferenceTool();

	private SharedPreferenceTool() {
	}

	public static SharedPreferenceTool getInstance() {
		return INSTANCE;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	/** Asked each time, so it always belongs to the running application. */
	private SharedPreferences prefs() {
		return Utils.appContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}
}
