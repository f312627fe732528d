/*
 * Adapter over a fixed String array, where the position is both the item index and the id;
 * subclasses supply getView and can use the shared inflater.
 */
package com.welvivel.piaoke;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 文字列表的适配器基类, 子类实现 getView
 */
public abstract class BaseArrayListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private String[] items;

	public BaseArrayListAdapter(Context context, String[] items) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The array is read directly, so it must not be null.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are only stable while the array stays the same.
		return position;
	}
}
