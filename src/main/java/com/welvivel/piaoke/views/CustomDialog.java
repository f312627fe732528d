/*
 * Shows a modal prompt with an icon, an HTML-rendered message and one or two buttons, and reports
 * how it closed to a CustomDialogListener. Setters store values in fields that onCreate reads when
 * the dialog is first shown, so setType and setButtonText only take effect if called before that.
 * setCustomIcon and setCustomMessage also update the live views afterwards. The left button
 * reports BUTTON_POSITIVE, the right one BUTTON_NEUTRAL and the back key BUTTON_NEGATIVE, each
 * after dismissing.
 */
package com.welvivel.piaoke.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivel.piaoke.R;

public class CustomDialog extends Dialog {

	public static final int SINGLE_BTN = 1;
	public static final int DOUBLE_BTN = 2;

	private String leftButton;
	private String rightButton;
	private int resId = R.drawable.dialog_jing_gao;
	private String message = null;
	private CustomDialogListener listener = null;
	private ImageView iconImg = null;
	private TextView content = null;
	private int type = DOUBLE_BTN;
	private boolean isCancelable = true;

	public CustomDialog(Context context, CustomDialogListener listener) {
		super(context, R.style.Theme_dialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the layout fails to inflate, the error is printed and the remaining setup is skipped.
		try {

			// The title feature must be requested before setContentView, or the window rejects it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_prompt);

			iconImg = (ImageView) findViewById(R.id.image);
			iconImg.setBackgroundResource(resId);

			content = (TextView) findViewById(R.id.msgTv);
			content.setText(Html.fromHtml(message));
			Button buttonYes = (Button) findViewById(R.id.button_yes);
			if(leftButton != null){
				buttonYes.setText(leftButton);
			}
			buttonYes.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses first, so the listener runs with the dialog already
							// closed.
							CustomDialog.this.dismiss();
							if (null != listener) {
								listener.onDialogClosed(CustomDialogListener.BUTTON_POSITIVE);
							}
						}
					});
			if (type == DOUBLE_BTN) {
				Button buttonNo = (Button) findViewById(R.id.button_no);
				if(rightButton !=null){
					buttonNo.setText(rightButton);	
				}
				buttonNo.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CustomDialog.this.dismiss();
								if (null != listener) {
									listener.onDialogClosed(CustomDialogListener.BUTTON_NEUTRAL);
								}
							}
						});
			} else {
				// Any type other than DOUBLE_BTN, not just SINGLE_BTN, hides the right button and
				// leaves it without a listener.
				findViewById(R.id.button_no).setVisibility(View.GONE);
			}

			// Only the buttons or the back key can close the dialog.
			setCanceledOnTouchOutside(false);
		} catch (InflateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置是否可取消 Sets whether this dialog is cancelable with the
	 * {@link KeyEvent#KEYCODE_BACK BACK} key
	 */
	@Override
	public void setCancelable(boolean isCancelable) {
		// Only stores the flag that onKeyDown reads; super.setCancelable is not called, so the
		// back key is handled here alone.
		this.isCancelable = isCancelable;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a non-cancelable dialog ret stays true, so the back key is consumed and the dialog
		// stays open.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onKeyDown only ever gets key-down events: a cancelable dialog closes on it and tells
			// its listener.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isCancelable) {
					this.dismiss();
					if (null != listener) {
						listener.onDialogClosed(CustomDialogListener.BUTTON_NEGATIVE);
					}
					ret = false;
				}
			} else {
				if (isCancelable) {
					ret = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 对话框类型 Can only be {@link #SINGLE_BTN} or {@link #DOUBLE_BTN}
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 自定义图标 resource id
	 */
	public void setCustomIcon(int resId) {
		this.resId = resId;
		if (iconImg != null) {
			iconImg.setBackgroundResource(resId);
		}
	}

	/**
	 * 自定义消息 Can be plain text or html tagged text
	 */
	public void setCustomMessage(String msg) {
		this.message = msg;
		if (content != null) {
			content.setText(Html.fromHtml(msg));
		}
	}
	
	
	public void setButtonText(String left, String right) {
		this.leftButton = left;
		this.rightButton = right;
	}
	
}
