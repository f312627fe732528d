/*
 * Binds a list of ProductEntity rows to views inflated from piaoke_home_list_item. Each row loads
 * its picture through the shared ImageLoader and fills four text fields from the entity. The row's
 * flag decides which fields are visible. setEntities only swaps the list reference, so the caller
 * must tell the list view to refresh. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.welvivel.piaoke.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.views.viewpager.entity.ProductEntity;

import java.util.ArrayList;

public class HomeBigPicListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Overwritten on every getView call and only read within that same call, so each row keeps its
	 * own holder in its tag.
	 */
	private ViewHolder holder;
	private ArrayList<ProductEntity> entities;

	public HomeBigPicListAdapter(Context context) {
		this.context = context;
	}

	public void setEntities(ArrayList<ProductEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// A null or empty list reports 0 rows, so getItem and getView are never asked for a
		// position before setEntities supplies data.
		return entities != null && entities.size() > 0 ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view without a tag is treated like no view at all and inflated afresh, so the
		// cast in the else branch always finds a ViewHolder.
		if ((convertView == null) || (convertView.getTag() == null)) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.piaoke_home_list_item, null);
			holder.left_image = (ImageView) convertView.findViewById(R.id.left_image);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.house_des_tv = (TextView) convertView.findViewById(R.id.house_des_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
			holder.yuezhu_tv = (TextView) convertView.findViewById(R.id.yuezhu_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductEntity entity = entities.get(position);
		ImageLoader.getInstance().displayImage(entity.getFace(), holder.left_image, PiaoKeApplication.getGlobalImgOptions());
		holder.name_tv.setText(entity.getUname());
		// distance_tv is filled from the entity's add time, not from a distance.
		holder.distance_tv.setText(entity.getAdd_time());
		holder.house_des_tv.setText(entity.getDesc());
		holder.price_tv.setText(entity.getMonthly_price());
		
		// getFlag must not be null because equals is called on it. Both branches set visibility
		// because rows are recycled: a row hidden for one entity would otherwise stay hidden for a
		// flag-"2" entity. house_des_tv is never hidden, only made visible.
		if (entity.getFlag().equals("2")) {
			holder.distance_tv.setVisibility(View.VISIBLE);
			holder.house_des_tv.setVisibility(View.VISIBLE);
			holder.price_tv.setVisibility(View.VISIBLE);
			holder.yuezhu_tv.setVisibility(View.VISIBLE);
		}else {
			holder.distance_tv.setVisibility(View.INVISIBLE);
			holder.price_tv.setVisibility(View.INVISIBLE);
			holder.yuezhu_tv.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView left_image;
		TextView name_tv;
		TextView distance_tv;
		TextView house_des_tv;
		TextView price_tv;
		TextView yuezhu_tv;
	}

}
