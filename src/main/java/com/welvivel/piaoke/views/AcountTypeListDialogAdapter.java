/*
 * Backs a dialog list of four fixed entries, each row showing its name and a check icon when
 * selected. The constructor builds one NameValue per entry of items, in the same order, then
 * checks those named in a slash-separated string of earlier choices. getView draws rows from that
 * list, its click handler edits it, and callers read the result through getData.
 */
package com.welvivel.piaoke.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvivel.piaoke.BaseArrayListAdapter;
import com.welvivel.piaoke.R;

import java.util.ArrayList;

public class AcountTypeListDialogAdapter extends BaseArrayListAdapter{
	public class ViewHolder {
		public HandyTextView textView = null;
		public ImageView imageView = null;
	}
	public class NameValue{
		public String name = "";
		public boolean cheacked = false;

		public NameValue(String name,boolean cheacked){
			this.name = name;
			this.cheacked = cheacked;
		}
		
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

	/**
	 * Scratch slot that each getView call overwrites, so it carries no state from one row to the
	 * next.
	 */
	private ViewHolder holder = null;
	
	private static String[] items = new String[] { "支付宝", "微信", "银联", "百度钱包" };
	private ArrayList<NameValue> data = new ArrayList<NameValue>();
	
	public AcountTypeListDialogAdapter(Context c,String oldStringArr) {
		super(c, items);
		
		// Names must match an entry exactly, so an unknown name checks nothing.
		String[] arr = oldStringArr.split("/");
		
		for (int i=0;i<items.length;i++){
			data.add(new NameValue(items[i], false));
		}
		
		// mark the previously selected entries
		for (int i=0;i<arr.length;i++){
			for (int j=0;j<items.length;j++){
				if(arr[i].equals(data.get(j).getName())){
					data.get(j).setCheacked(true);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_dialog, null);
			holder.textView = (HandyTextView) convertView.findViewById(R.id.listitem_dialog_text);
			holder.imageView =(ImageView) convertView.findViewById(R.id.listitem_dialog_icon);
			
			convertView.setTag(holder);
		}
		
		holder.textView.setText(data.get(position).getName());
		
		if (data.get(position).isCheacked()) {
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind because a recycled row may now show another
		// position, and index fixes the position this listener edits.
		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(data.get(index).isCheacked()){
					data.get(index).setCheacked(false);
				}else{
					// single choice: clear any other selection first
					if(getCheckedNum()>=1){
						for(NameValue item: data) {
							item.setCheacked(false);
						}
					}
					
					data.get(index).setCheacked(true);
				}
				// Redraws the visible rows so each icon matches the new flags.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	private int getCheckedNum() {
		int num = 0;
		
		for (NameValue item : data) {
			if(item.isCheacked()){
				num = num+1;
			}
		}

		return num;
	}
	
	/**
	 * Returns the live list, so callers see every later click.
	 */
	public ArrayList<NameValue> getData() {
		return data;
	}

}
