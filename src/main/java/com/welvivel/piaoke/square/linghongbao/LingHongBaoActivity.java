/*
 * Shows the red-envelope screen: a static layout under a title bar whose back action closes the
 * activity. initializeData loads nothing and the top-right action does nothing.
 */
package com.welvivel.piaoke.square.linghongbao;

import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;

/**
 * 领红包
 */
public class LingHongBaoActivity extends BaseActivity implements TitleNavView.TitleListener {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_linghongbao);
	}

	@Override
	protected void initializeViews() {
		new TitleNavView(findViewById(R.id.topLayout), "领红包", this, true);
	}

	@Override
	protected void initializeData() {
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}
}
