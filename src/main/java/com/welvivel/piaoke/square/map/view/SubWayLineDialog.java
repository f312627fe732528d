/*
 * Shows a title-less dialog that lists one tappable row for each subway line number passed in, and
 * reports the tapped number to the SubWayDialogListener. Rows are built in onCreate from the
 * stored list. setCancelable records its flag so that onKeyDown can decide whether the back key
 * closes the dialog or is swallowed.
 */
package com.welvivel.piaoke.square.map.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.piaoke.R;

import java.util.ArrayList;

/**
 * 地铁选择号线dialog
 * 
 */
public class SubWayLineDialog extends Dialog {

	private Context context;
	private SubWayDialogListener listener = null;
	/**
	 * Only onKeyDown reads this; the overridden setCancelable stores the flag here and passes it
	 * on to the base method.
	 */
	private boolean isCancelable = true;
	private ArrayList<Integer> lines = null;

	public SubWayLineDialog(Context context, SubWayDialogListener listener,
			ArrayList<Integer> lines) {
		super(context, R.style.Theme_dialog);
		this.listener = listener;
		this.lines = lines;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The no-title feature has to be requested before setContentView, or Android rejects
			// the request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_subway_line);
			LinearLayout item_container = (LinearLayout) findViewById(R.id.item_container);

			//添加item
			for (final int line : lines) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_subway_line_item, null);
				TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(line + "号线");
				item_container.addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(line);
						}
					}
				});
			}
			this.setCanceledOnTouchOutside(true);
		} catch (InflateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		isCancelable = flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When cancelable, releasing back dismisses the dialog and the press goes to the
			// default handling. When not cancelable, both reach the final return true, which
			// consumes the back key.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (isCancelable) {
					dismiss();
					return false;
				}
			} else {
				if (isCancelable) {
					return super.onKeyDown(keyCode, event);
				}
			}
			// 不可取消时拦截返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
