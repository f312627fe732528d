/*
 * A TextView subclass that adds no behaviour; its two constructors allow creating it in code and
 * from XML layouts.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表对话框各行的文字
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
