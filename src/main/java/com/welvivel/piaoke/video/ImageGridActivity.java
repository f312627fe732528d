/*
 * Hosts ImageGridFragment as the whole content area; the activity sets up no views or data itself.
 */
package com.welvivel.piaoke.video;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.welvivel.piaoke.BaseFragmentActivity;

public class ImageGridActivity extends BaseFragmentActivity {

	private static final String TAG = "ImageGridActivity";

	@Override
	protected void initializeViews() {

	}

	@Override
	protected void initializeData() {

	}

	@Override
	protected void setContentView() {
		// The tag check stops a second fragment from being added when a recreated activity's
		// fragment manager has restored the first.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(android.R.id.content, new ImageGridFragment(), TAG);
			ft.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
