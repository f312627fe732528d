/*
 * Creates a themed loading dialog only through the static factory, because the constructor is
 * private. setMessage writes into the layout's message view, which exists once setContentView has
 * run, so it works before or after show.
 */
package com.welvivel.piaoke.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welvivel.piaoke.R;

/**
 * Loading dialog: a spinning ProgressBar with a message under it.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.progress_msg)).setText(message);
	}
}
