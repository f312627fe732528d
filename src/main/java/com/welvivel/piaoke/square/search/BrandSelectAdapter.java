/*
 * Renders search results as list rows showing a name, an address and a distance from a stored
 * position. The hosting activity passes in its entity list with setEntities and calls
 * notifyDataSetChanged after changing that list. getView parses each entity's coordinates and
 * measures them against the static position fields of NewZhaoFangFragment.
 */
package com.welvivel.piaoke.square.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.map.NewZhaoFangFragment;

import java.util.ArrayList;

public class BrandSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MapEntity> entities;
	private ViewHolder holder;

	public BrandSelectAdapter(Context context) {
		this.context = context;
	}

	public void setEntities(ArrayList<MapEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		if (entities != null) {
			if (entities.size() > 0) {
				return entities.size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row that has no ViewHolder tag is inflated again rather than cast.
		if (view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.zhaofang_list_item, null);
			holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
			holder.distance_tv = (TextView) view.findViewById(R.id.distance_tv);
			holder.house_des_tv = (TextView) view
					.findViewById(R.id.house_des_tv);
			holder.address_tv = (TextView) view.findViewById(R.id.address_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MapEntity entity = entities.get(position);
		holder.name_tv.setText(entity.getName());
		// Coordinates are held as strings, so a value that is not a number makes parseDouble
		// throw.
		LatLng llA = new LatLng(Double.parseDouble(entity.getLat()),
				Double.parseDouble(entity.getLng()));
		LatLng llB = new LatLng(NewZhaoFangFragment.globle_lat,
				NewZhaoFangFragment.globle_lon);
		// The distance is truncated to whole metres. For example, 999 shows as "999米", 1000 as
		// "1.0公里" and 1500 as "1.5公里".
		int distance = (int) DistanceUtil.getDistance(llA, llB);
		if(distance<1000){
			holder.distance_tv.setText(distance+"米");
		}else{
			float dis=distance/1000f;
			holder.distance_tv.setText(dis+"公里");
		}
		holder.address_tv.setText(entity.getAddress());
		return view;
	}

	class ViewHolder {
		TextView name_tv, distance_tv, house_des_tv, address_tv;
		ImageView iv_brand_image;

	}
}
