/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat API instance and
 * registers the app id with it.
 */
package com.welvivel.piaoke.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 向微信注册
 * 
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WX_APP_ID");
	}
}
