/*
 * Builds a themed dialog with a title and two buttons, and inflates each subclass's layout into
 * the shared content container. setButton wires the buttons to DialogInterface listeners: the left
 * one reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE, and both pass this dialog as the
 * DialogInterface. Neither button closes the dialog.
 */
package com.welvivel.piaoke.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivel.piaoke.R;

/**
 * 带标题和左右两个按钮的对话框, 内容由子类给出. 按钮不会自己关闭对话框: 由监听者决定 dismiss 或 cancel
 */
public abstract class ButtonDialog extends Dialog {

	public ButtonDialog(Context context, int contentLayout) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.dialog_button);
		// Inflating with the container as root attaches the content views to it, so subclasses can
		// look them up with findViewById as soon as super returns.
		LayoutInflater.from(context).inflate(contentLayout, (ViewGroup) findViewById(R.id.dialog_content));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setTitleLineVisibility(int visibility) {
		findViewById(R.id.dialog_title_line).setVisibility(visibility);
	}

	public void setButton(String leftText, DialogInterface.OnClickListener leftListener, String rightText,
			DialogInterface.OnClickListener rightListener) {
		bind(R.id.dialog_left, leftText, leftListener, DialogInterface.BUTTON_NEGATIVE);
		bind(R.id.dialog_right, rightText, rightListener, DialogInterface.BUTTON_POSITIVE);
	}

	private void bind(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the button does nothing: the click is swallowed and the
				// dialog stays open.
				if (listener != null) {
					listener.onClick(ButtonDialog.this, which);
				}
			}
		});
	}
}
