/*
 * Binds a list of QiuZuEntity rows to the my_video_item layout and lets the user delete a row.
 * getView builds or reuses each row through a ViewHolder kept in the view's tag. Each row's delete
 * button opens a two-button confirm dialog, and only its positive button calls doDelete. doDelete
 * sends a GET request and, on status 200, removes the entity from the shared list and refreshes
 * the rows.
 */
package com.welvivel.piaoke.userinfo.myvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;

import java.util.ArrayList;

public class MyVideoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<QiuZuEntity> entities;
	/**
	 * Holds the row being bound right now; getView reassigns it on every call, so it is valid only
	 * within that call.
	 */
	private ViewHolder holder;

	public MyVideoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference; doDelete later removes entries from this same list.
	 */
	public void setEntities(ArrayList<QiuZuEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setEntities is
		// called.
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
		// A recycled view is reused only if it carries a holder tag; otherwise a new row is
		// inflated and its holder is attached with setTag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_video_item, null);

			holder.left_image = (ImageView) convertView
					.findViewById(R.id.left_image);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.memo_tv = (TextView) convertView.findViewById(R.id.memo_tv);
			holder.house_des_tv = (TextView) convertView
					.findViewById(R.id.house_des_tv);

			holder.money_tv = (TextView) convertView
					.findViewById(R.id.money_tv);

			holder.light_iv = (ImageView) convertView
					.findViewById(R.id.light_iv);
			holder.tv_iv = (ImageView) convertView.findViewById(R.id.tv_iv);
			holder.gas_iv = (ImageView) convertView.findViewById(R.id.gas_iv);
			holder.water_iv = (ImageView) convertView
					.findViewById(R.id.water_iv);
			holder.wifi_iv = (ImageView) convertView.findViewById(R.id.wifi_iv);

			holder.delete_bt = (Button) convertView
					.findViewById(R.id.delete_bt);
			convertView.setTag(holder);
		}

		// Final so the delete listener can capture this row's entity; the listener is replaced on
		// each bind, so a recycled button deletes the entity it now shows.
		final QiuZuEntity entity = entities.get(position);

		ImageLoader.getInstance().displayImage(entity.getImg(),
				holder.left_image, PiaoKeApplication.getGlobalImgOptions());

		holder.name_tv.setText(entity.getUname());
		// The name text is set, but the view is hidden on every bind.
		holder.name_tv.setVisibility(View.GONE);

		holder.memo_tv.setText(entity.getEnd_time() + "可入住");
		holder.house_des_tv.setText(entity.getEstate_name() + " "
				+ entity.getHouse_style());

		String money = entity.getMonthly_price();
		// A price of "0" shows nothing; any other value gets the unit suffix, e.g. "1500" becomes
		// "1500元".
		if (money.equals("0")) {
			money = "";
		} else {
			money = money + "元";
		}
		holder.money_tv.setText(money);

		// Each amenity icon shows only when its flag equals "1"; any other value hides it, so a
		// recycled row never keeps an old icon.
		if (entity.getLight().equals("1")) {
			holder.light_iv.setVisibility(View.VISIBLE);
		} else {
			holder.light_iv.setVisibility(View.GONE);
		}

		if (entity.getLight().equals("1")) {
			holder.light_iv.setVisibility(View.VISIBLE);
		} else {
			holder.light_iv.setVisibility(View.GONE);
		}

		if (entity.getTv().equals("1")) {
			holder.tv_iv.setVisibility(View.VISIBLE);
		} else {
			holder.tv_iv.setVisibility(View.GONE);
		}

		if (entity.getGas().equals("1")) {
			holder.gas_iv.setVisibility(View.VISIBLE);
		} else {
			holder.gas_iv.setVisibility(View.GONE);
		}

		if (entity.getWater().equals("1")) {
			holder.water_iv.setVisibility(View.VISIBLE);
		} else {
			holder.water_iv.setVisibility(View.GONE);
		}

		if (entity.getNetword().equals("1")) {
			holder.wifi_iv.setVisibility(View.VISIBLE);
		} else {
			holder.wifi_iv.setVisibility(View.GONE);
		}

		holder.delete_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPromptDialog(entity);
			}
		});

		return convertView;
	}

	/**
	 * 删除
	 * 
	 * @param qiuZuEntity
	 *            QiuZuEntity
	 */
	private void doDelete(final QiuZuEntity qiuZuEntity) {
		// Passes the entity's id as charges_id in a GET request whose response is parsed into
		// BaseEntity.
		RequestInformation request = new RequestInformation("http://api.rental-app.example/index/my_charges_del?charges_id="+qiuZuEntity.getId(),
				"GET");

		JsonCallback<BaseEntity> callback = new JsonCallback<BaseEntity>() {
			@Override
			public void onCallback(BaseEntity callback) {
				// A null parsed response is ignored; status 200 removes the entity and redraws,
				// and any other status shows the server's message.
				if (callback != null) {
					if (callback.getStat() == 200) {
						entities.remove(qiuZuEntity);
						notifyDataSetChanged();
					} else {
						Utils.showMessage(callback.getMsg());
					}
				}
			}

			@Override
			public void onFailure(AppException exception) {
				// A failed request only shows a message and leaves the list unchanged.
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(BaseEntity.class);
		request.setCallback(callback);
		request.execute();

	}

	/**
	 * 删除的对话框
	 * 
	 * @param qiuZuEntity
	 *            QiuZuEntity
	 */
	private void showPromptDialog(final QiuZuEntity qiuZuEntity) {
		CustomDialog customDialog = new CustomDialog(context,
				new CustomDialogListener() {
					@Override
					public void onDialogClosed(int closeType) {
						// Only BUTTON_POSITIVE deletes. Any other way of closing leaves the entry in
						// place.
						switch (closeType) {
						case CustomDialogListener.BUTTON_POSITIVE:
							doDelete(qiuZuEntity);
							break;
						default:
							break;
						}
					}
				});
		customDialog.setCustomMessage("确认要删除吗?");
		// Cancelable, so the back key can dismiss it without deleting.
		customDialog.setCancelable(true);
		customDialog.setType(CustomDialog.DOUBLE_BTN);
		customDialog.show();
	}

	/**
	 * Caches a row's child views so that findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		ImageView left_image;

		TextView name_tv;

		TextView memo_tv;

		TextView money_tv;

		TextView house_des_tv;

		ImageView light_iv;
		ImageView tv_iv;
		ImageView gas_iv;
		ImageView water_iv;
		ImageView wifi_iv;

		Button delete_bt;
	}

}
