/*
 * Opens the url of a QiuZuEntity passed under "QIUZHU_ENTITY" in a full-screen WebView with
 * JavaScript enabled. The extra must be present, because it is used without a null check.
 */
package com.welvivel.piaoke.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;

/**
 * 视频页: 在 WebView 中打开 "QIUZHU_ENTITY" 求租记录的 url
 */
public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QiuZuEntity entity = (QiuZuEntity) getIntent().getSerializableExtra("QIUZHU_ENTITY");
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接留在本页打开
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(entity.getUrl());
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before the activity goes releases its internal resources.
		webView.destroy();
		super.onDestroy();
	}
}
