// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory of the old libammsdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the API object that registers the app with WeChat.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}
}
