/*
 * Works like the account-type picker but over a PayTypeListDialogAdapter: setAdapter binds the
 * list and must come before getSelected, which joins the checked names in adapter order.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.widget.ListView;

import com.welvivel.piaoke.R;

/**
 * 选择交付方式 (付一/付三/付六/付年) 的对话框
 */
public class PickPayTypeListDialog extends ButtonDialog {

	private PayTypeListDialogAdapter adapter;

	public PickPayTypeListDialog(Context context) {
		super(context, R.layout.dialog_list);
	}

	public void setAdapter(PayTypeListDialogAdapter adapter) {
		this.adapter = adapter;
		((ListView) findViewById(R.id.dialog_list)).setAdapter(adapter);
	}

	/**
	 * 选中的项, 多项时以 "/" 分隔; 没有选中时为 null
	 */
	public String getSelected() {
		String text = null;
		for (PayTypeListDialogAdapter.NameValue item : adapter.getData()) {
			if (item.isCheacked()) {
				// If only the second and fourth items are checked, the result is those two names
				// joined by one slash, with no leading or trailing slash.
				text = text == null ? item.getName() : text + "/" + item.getName();
			}
		}
		return text;
	}
}
