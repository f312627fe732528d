package com.welvivel.piaoke.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面: 打开首页后关闭
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, PiaoKeHomeActivity.class));
		finish();
	}
}
