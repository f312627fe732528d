/*
 * Hosts MyVideoFragment directly in the window's content area instead of inflating a layout.
 */
package com.welvivel.piaoke.userinfo.myvideo;

import com.welvivel.piaoke.BaseFragmentActivity;

/**
 * 我的视频: 放 MyVideoFragment 的界面
 */
public class MyVideoActivity extends BaseFragmentActivity {

	private static final String TAG = "MyVideoActivity";

	@Override
	protected void setContentView() {
		// Looking up the tag first skips the add when the fragment was already restored after
		// recreation, so the screen holds a single instance.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyVideoFragment(), TAG).commit();
		}
	}

	@Override
	protected void initializeViews() {
	}

	@Override
	protected void initializeData() {
	}
}
