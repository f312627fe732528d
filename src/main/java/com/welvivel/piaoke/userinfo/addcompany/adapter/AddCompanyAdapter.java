/*
 * Binds the user's company list to a ListView, one row per CompanyEntity showing its name and
 * address. The adapter reads straight from the list handed to setEntities, so edits to that list
 * show after notifyDataSetChanged. Rows are recycled through a ViewHolder stored in each row's
 * tag.
 */
package com.welvivel.piaoke.userinfo.addcompany.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivel.piaoke.R;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;

import java.util.ArrayList;

/**
 * 我的公司列表: 每行公司名和地址
 */
public class AddCompanyAdapter extends BaseAdapter {
	private ArrayList<CompanyEntity> entities;
	private Context context;

	public AddCompanyAdapter(Context context) {
		this.context = context;
	}

	/** 保留调用者的列表, notifyDataSetChanged 后显示其变化 */
	public void setEntities(ArrayList<CompanyEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// Before any list is set, the adapter reports zero rows instead of failing.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is inflated anew instead of cast, so only rows
		// built here are reused.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// With a null parent, the ListView supplies the row's layout params when it adds the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.add_company_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.company_name_tv);
			holder.address = (TextView) convertView.findViewById(R.id.company_address_tv);
			convertView.setTag(holder);
		}
		CompanyEntity entity = entities.get(position);
		holder.name.setText(entity.getName());
		holder.address.setText(entity.getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView name, address;
	}
}
