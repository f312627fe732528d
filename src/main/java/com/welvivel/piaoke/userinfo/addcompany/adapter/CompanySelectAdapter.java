/*
 * Renders the company list for CompanySelectActivity from a list that the activity passes in
 * through setEntities and keeps filling itself. Rows reuse inflated views through a ViewHolder
 * stored in the view's tag. The first position is drawn as a custom-label row with an add icon,
 * and every other row shows a name and address.
 */
package com.welvivel.piaoke.userinfo.addcompany.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.piaoke.R;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;

import java.util.ArrayList;

public class CompanySelectAdapter extends BaseAdapter {
	private ViewHolder holder;
	/**
	 * Holds the same list object the activity mutates, so notifyDataSetChanged must follow each
	 * change.
	 */
	private ArrayList<CompanyEntity> entities;
	private Context context;

	public CompanySelectAdapter(Context context) {
		this.context = context;
	}

	public void setEntities(ArrayList<CompanyEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// Reports 0 rows until setEntities has supplied a list.
		return (entities != null && entities.size() > 0) ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Requires setEntities to have been called with a non-null list.
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are not used, so every row reports 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled view without a tag is inflated again rather than cast.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.company_select_listview_item, null);
			holder.boughtrecord_linearLayout = (LinearLayout) convertView
					.findViewById(R.id.boughtrecord_linearLayout);
			holder.brand_textView = (TextView) convertView
					.findViewById(R.id.brand_textView);
			holder.searchbrand_textView = (TextView) convertView
					.findViewById(R.id.searchbrand_textView);
			holder.product_textView = (TextView) convertView
					.findViewById(R.id.product_textView);
            holder.add_imageView = (ImageView) convertView
                    .findViewById(R.id.add_imageView);
			convertView.setTag(holder);
		}

		// Position 0 is always drawn this way, with the fixed custom-label text in place of the
		// address.
		if (position == 0) {
			holder.boughtrecord_linearLayout.setVisibility(View.VISIBLE);
			holder.brand_textView.setText(entities.get(position).getName());
			holder.add_imageView.setVisibility(View.VISIBLE);
			holder.searchbrand_textView.setVisibility(View.GONE);
			holder.product_textView.setText("使用该自定义标签");
		} else {
			holder.boughtrecord_linearLayout.setVisibility(View.VISIBLE);
			holder.brand_textView.setText(entities.get(position).getName());
            holder.add_imageView.setVisibility(View.GONE);
			holder.searchbrand_textView.setVisibility(View.GONE);
			holder.product_textView.setText(entities.get(position).getAddress());
		}
		return convertView;
	}


	class ViewHolder {
		LinearLayout boughtrecord_linearLayout;
		TextView brand_textView, searchbrand_textView, product_textView;
        ImageView add_imageView;
	}
}
