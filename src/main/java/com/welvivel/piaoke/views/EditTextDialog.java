/*
 * Puts one edit field into a ButtonDialog, fills it with the given text and places the cursor at
 * the end. getText trims only to test for blank input and returns the untrimmed text.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.widget.EditText;

import com.welvivel.piaoke.R;

/**
 * 输入一行文字的对话框, 打开时为原来的内容
 */
public class EditTextDialog extends ButtonDialog {

	public EditText mEtEnter;

	public EditTextDialog(Context context, String text) {
		super(context, R.layout.dialog_edit_text);
		mEtEnter = (EditText) findViewById(R.id.dialog_edit);
		if (text != null) {
			mEtEnter.setText(text);
			mEtEnter.setSelection(mEtEnter.length());
		}
	}

	/**
	 * 输入的文字; 什么都没填 (或只有空格) 时为 null
	 */
	public String getText() {
		String text = mEtEnter.getText().toString();
		return text.trim().length() == 0 ? null : text;
	}

	public void requestFocus() {
		mEtEnter.requestFocus();
	}
}
