/*
 * Fragment base class that holds one progress dialog, creating it on first use and discarding it
 * when it is cancelled.
 */
package com.welvivel.piaoke;

import android.support.v4.app.Fragment;

import com.welvivel.piaoke.views.CustomProgressDialog;

/**
 * Fragment 基类: 进度框
 */
public class BaseFragment extends Fragment {

	private CustomProgressDialog progressDialog;

	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			// Built lazily against the current host activity and reused for later messages until
			// cancelProgressDialog runs.
			progressDialog = CustomProgressDialog.createDialog(getActivity());
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting it to null makes the next show build a fresh dialog instead of reusing the
			// dismissed one.
			progressDialog = null;
		}
	}
}
