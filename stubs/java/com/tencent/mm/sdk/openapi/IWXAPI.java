// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI of the old libammsdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

/**
 * The WeChat API object. There is no WeChat app here: registering logs the app id and answers
 * whether there was one to register.
 */
public class IWXAPI {

	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp(String appId) {
		Log.d("IWXAPI", context.getPackageName() + " registers " + appId);
		return appId != null && appId.length() > 0;
	}
}
