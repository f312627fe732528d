/*
 * Hosts the map house-search screen by placing a new NewZhaoFangFragment in the zhaofang_container
 * view.
 */
package com.welvivel.piaoke.square.map;

import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.R;

/**
 * 找房: 放地图找房的 NewZhaoFangFragment
 */
public class ZhaoFangActivity extends BaseFragmentActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_zhaofang);
	}

	@Override
	protected void initializeViews() {
		// The fragment is added in initializeViews, after setContentView has put the container
		// into the view tree.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.zhaofang_container, new NewZhaoFangFragment()).commit();
	}

	@Override
	protected void initializeData() {
	}
}
