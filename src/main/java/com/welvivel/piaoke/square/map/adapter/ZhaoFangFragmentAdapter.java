/*
 * Fills one list row per MapEntity with its picture, name, district-town address and average
 * monthly price, plus a distance or commute-time label. Ordinary rows show a straight-line
 * distance from the coordinates in NewZhaoFangFragment's static fields. Company rows show a cached
 * commute time. When none is cached, the row at each position divisible by 5 requests times for
 * itself and up to four following entities. The response stores the times on the entities and
 * calls notifyDataSetChanged, so getView runs again and reads the cached values. setEntities swaps
 * the list without notifying.
 */
package com.welvivel.piaoke.square.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Trace;
import com.jack.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.square.entity.MapEntity;
import com.welvivel.piaoke.square.entity.ShiJianCountEntity;
import com.welvivel.piaoke.square.entity.ShiJianCountListEntity;
import com.welvivel.piaoke.square.entity.ShiJianElementEntity;
import com.welvivel.piaoke.square.map.NewZhaoFangFragment;

import java.util.ArrayList;

public class ZhaoFangFragmentAdapter extends BaseAdapter {
	private ArrayList<MapEntity> entities;
	private Context context;

	public void setEntities(ArrayList<MapEntity> entities) {
		this.entities = entities;
	}

	public ZhaoFangFragmentAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null or empty list both yield zero rows, so getItem and getView are not reached before
		// data is supplied.
		return entities != null && entities.size() > 0 ? entities.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row with no tag is re-inflated like a missing one, because the holder is read
		// from the tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zhaofang_list_item, null);
			holder.left_image = (ImageView) convertView
					.findViewById(R.id.left_image);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.distance_tv = (TextView) convertView
					.findViewById(R.id.distance_tv);
			holder.house_des_tv = (TextView) convertView
					.findViewById(R.id.house_des_tv);
			holder.address_tv = (TextView) convertView
					.findViewById(R.id.address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MapEntity entity = entities.get(position);
		ImageLoader.getInstance().displayImage(entity.getPic(),
				holder.left_image,
				PiaoKeApplication.getGlobalImgOptions());
		holder.name_tv.setText(entity.getName());
		// Coordinates are stored as strings, and parseDouble throws on a null or non-numeric
		// value, so every entity needs valid lat and lng, company rows included.
		LatLng page_latlng = new LatLng(Double.parseDouble(entity.getLat()),
				Double.parseDouble(entity.getLng()));
		LatLng qufang_latlng = new LatLng(NewZhaoFangFragment.globle_lat,
				NewZhaoFangFragment.globle_lon);
		if (false == entity.isIs_company()) {
			int distanceMeter = (int) DistanceUtil.getDistance(page_latlng,
					qufang_latlng);
			// DistanceUtil gives meters, truncated to int here: 750 shows as 750米, while 1500
			// becomes 1.5f and shows as 1.5公里.
			if (distanceMeter < 1000) {
				holder.distance_tv.setText(new StringBuilder(distanceMeter + "")
						.append("米"));
			} else {
				float value = distanceMeter / 1000f;
				holder.distance_tv.setText(new StringBuilder(value + "")
						.append("公里"));
			}
		}
		holder.address_tv.setText(new StringBuilder(String.valueOf(entity.getQu())).append(
				"-" + entity.getTown()));
		holder.house_des_tv.setText(new StringBuilder(String.valueOf(entity.getAvgprice()))
				.append("元/月"));
		// Company rows overwrite the label: an empty cached time blanks it until the batch
		// response fills it in.
		if (true == entity.isIs_company()) {
			if (entity.getDistance_time() == null
					|| entity.getDistance_time().equals("")) {
				// 需要算时间和距离
				holder.distance_tv.setText("");
				ArrayList<MapEntity> tem_list = new ArrayList<MapEntity>();
				int num = 0;
				// Takes at most five entities from this position on: num reaches 6 on the sixth
				// pass and breaks before adding. At position 10 of 13 entities the window is
				// positions 10 to 12.
				for (int x = position; x < entities.size(); x++) {
					num++;
					if (num == 6) {
						break;
					}
					tem_list.add(entities.get(x));
				}
				String destinations = "";
				for (MapEntity mapEntity : tem_list) {
					String lat = mapEntity.getLat();
					String lng = mapEntity.getLng();
					destinations = destinations + "|" + lat + "," + lng;
				}
				if (destinations.startsWith("|")) {
					destinations = destinations.substring(1);
				}
				if (destinations != null
						&& !"".equals(destinations)) {
					Trace.d("position % 5:" + position % 5);
					// Only rows 0, 5, 10 and so on send a request, so the windows tile the list
					// without overlap. Other rows keep a blank label until their window's response
					// arrives.
					if (position % 5 == 0) {
						getDistanceTime(tem_list, destinations, 30,
								holder.distance_tv);
					}
				}
			} else {
				holder.distance_tv.setText(entity.getDistance_time());
			}
		}
		return convertView;
	}

	/**
	 * A single holder field is reused by every getView call and only carries the current row's
	 * views through the code above.
	 */
	ViewHolder holder;

	class ViewHolder {
		ImageView left_image;
		TextView name_tv;
		TextView distance_tv;
		TextView house_des_tv;
		TextView address_tv;
	}

	// 获取所在公司到各房源的通勤时间
	private void getDistanceTime(final ArrayList<MapEntity> mapEntities,
			String destinations, final int value, final TextView timeview) {
		String e_ids = "";
		for (MapEntity mapEntity : mapEntities) {
			e_ids = e_ids + "|" + mapEntity.getId();
		}
		if (e_ids.startsWith("|")) {
			e_ids = e_ids.substring(1);
		}
		// The origin is the user's company position and the destinations are the window's
		// coordinates. The company id and the pipe-joined entity ids are sent as well.
		String url = "http://phone.example/company/company_to_estate?output=json&origins="
				+ PiaoKeApplication.getUserInfo().getCompany().getLat()
				+ ","
				+ PiaoKeApplication.getUserInfo().getCompany().getLng()
				+ "&destinations="
				+ destinations
				+ "&c_id="
				+ PiaoKeApplication.getUserInfo().getCompany().getId()
				+ "&e_id=" + e_ids;
		url = url.replace("|", "%7C");
		RequestInformation requestInformation = new RequestInformation(url,
				"GET");
		requestInformation.setCallback(new JsonCallback<ShiJianCountListEntity>() {
			@Override
			public void onCallback(ShiJianCountListEntity callback) {
				// A null result or nonzero status leaves the entities untouched, so their rows
				// stay blank.
				if (callback == null || callback.getStatus() != 0) {
					return;
				}
				ArrayList<ShiJianCountEntity> shiJianCountEntity = callback
						.getResult().getElements();
				// The x-th element goes to the x-th entity of the window, so the response is
				// relied on to keep the order of the destinations.
				for (int x = 0; x < shiJianCountEntity.size(); x++) {
					ShiJianElementEntity shijianElement = shiJianCountEntity
							.get(x).getDuration();
					MapEntity mapEntity = mapEntities.get(x);
					// Adds a fixed 15 minutes (900 seconds) to the returned duration before
					// formatting; 1200 seconds becomes 2100.
					mapEntity
							.setDistance_time(NewZhaoFangFragment.formatSecond(shijianElement
									.getValue() + 15 * 60));
				}
				// Re-runs getView. These rows now have a cached time and take the else branch, so
				// no new request is sent.
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(AppException exception) {
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(ShiJianCountListEntity.class));
		requestInformation.execute();
	}
}
