/*
 * Shows four fixed payment-term labels as dialog rows with a check icon and tracks which rows are
 * checked. The constructor checks the labels named in a "/"-separated string. getView binds each
 * row and sets a click handler that toggles that row and redraws the list, and getData exposes the
 * states.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivel.piaoke.BaseArrayListAdapter;
import com.welvivel.piaoke.R;

import java.util.ArrayList;

public class PayTypeListDialogAdapter extends BaseArrayListAdapter {

	private static String items[] = { "付一", "付三", "付六", "付年" };
	private ViewHolder holder;
	private ArrayList<NameValue> data = new ArrayList<NameValue>();

	public PayTypeListDialogAdapter(Context context, String oldContent) {
		super(context, items);
		// For example "付三/付年" checks rows 1 and 3; parts that match no label are ignored.
		String selecteds[] = oldContent.split("/");
		for (int i = 0; i < items.length; i++) {
			data.add(new NameValue(items[i], false));
		}
		for (int i = 0; i < selecteds.length; i++) {
			for (int j = 0; j < items.length; j++) {
				if (selecteds[i].equals(data.get(j).getName())) {
					data.get(j).setCheacked(true);
				}
			}
		}
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// An untagged recycled view is inflated afresh, so the cast in the else branch only ever
		// meets holders set here.
		if (convertView == null || convertView.getTag() ==null ) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_dialog, null);
			holder.textView  = (HandyTextView) convertView.findViewById(R.id.listitem_dialog_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.listitem_dialog_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(data.get(index).getName());
		if (data.get(index).isCheacked()) {
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		// A new listener is set on every bind with this call's index, so a recycled row acts on
		// the row it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (data.get(index).isCheacked()) {
					data.get(index).setCheacked(false);
				} else {
					// Clearing all rows first means any tap leaves at most one row checked, even
					// if the constructor checked several.
					if (getCheckedNum() >= 1) {
						for (NameValue nv : data) {
							nv.setCheacked(false);
						}
					}
					data.get(index).setCheacked(true);
				}
				PayTypeListDialogAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private int getCheckedNum() {
		int checkedNum = 0;
		for (NameValue nv : data) {
			if (nv.isCheacked()) {
				checkedNum++;
			}
		}
		return checkedNum;
	}

	/**
	 * Returns the live list, so changes the caller makes appear on the next redraw.
	 */
	public ArrayList<NameValue> getData() {
		return data;
	}

	public class NameValue {

		public NameValue(String name, boolean cheacked) {
			super();
			this.name = name;
			this.cheacked = cheacked;
		}

		public String name = "";
		public boolean cheacked = false;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isCheacked() {
			return cheacked;
		}

		public void setCheacked(boolean cheacked) {
			this.cheacked = cheacked;
		}

	}

	public class ViewHolder {

		public HandyTextView textView = null;
		public ImageView imageView = null;

	}
}
