/*
 * Shows the items of an AcountTypeListDialogAdapter in the dialog's list and joins the names of
 * checked items in adapter order. setAdapter must be called before getSelected, because
 * getSelected reads the stored adapter.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.widget.ListView;

import com.welvivel.piaoke.R;

/**
 * 选择房东账户类型 (支付宝/微信/银联/百度钱包) 的对话框
 */
public class PickAccountTypeListDialog extends ButtonDialog {

	private AcountTypeListDialogAdapter adapter;

	public PickAccountTypeListDialog(Context context) {
		super(context, R.layout.dialog_list);
	}

	public void setAdapter(AcountTypeListDialogAdapter adapter) {
		this.adapter = adapter;
		((ListView) findViewById(R.id.dialog_list)).setAdapter(adapter);
	}

	/**
	 * 选中的项, 多项时以 "/" 分隔; 没有选中时为 null
	 */
	public String getSelected() {
		String text = null;
		for (AcountTypeListDialogAdapter.NameValue item : adapter.getData()) {
			if (item.isCheacked()) {
				// If the first and third of four items are checked, the first pass stores the
				// first name alone and the second appends "/" and the third name.
				text = text == null ? item.getName() : text + "/" + item.getName();
			}
		}
		return text;
	}
}
