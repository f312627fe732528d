/*
 * FragmentActivity version of BaseActivity: it registers with ActivityStackManager in onCreate and
 * onResume, and runs setContentView, initializeViews and initializeData in that order.
 */
package com.welvivel.piaoke;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

/**
 * 可以放 Fragment 的界面基类: onCreate 中依次调用 setContentView(), initializeViews(), initializeData()
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed before the hooks, so fragments added during initializeViews or initializeData
		// already see this activity on top.
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView();
		initializeViews();
		initializeData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming moves this activity to the top of the stack, so getCurrentActivity returns it.
		ActivityStackManager.getInstance().pushActivity(this);
	}

	protected abstract void setContentView();

	protected abstract void initializeViews();

	protected abstract void initializeData();
}
