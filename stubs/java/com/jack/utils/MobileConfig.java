// Stands in for the private com.jack helper library (com.jack.utils.MobileConfig), which no registry serves.
package com.jack.utils;

import android.content.Context;

/**
 * Facts about the installed app.
 */
public class MobileConfig {

	private final String packageName;

	private MobileConfig(Context context) {
		this.packageName = context.getPackageName();
	}

	public static MobileConfig getMobileConfig(Context context) {
		return new MobileConfig(context);
	}

	public String getPackageName() {
		return packageName;
	}
}
