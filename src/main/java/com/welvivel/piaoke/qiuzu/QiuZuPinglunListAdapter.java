/*
 * Feeds a list of comments to a ListView, one row per comment showing avatar, nickname, text and
 * time. setEntities stores the caller's list, getCount reports its size, and getView binds one
 * entry into a recycled row. Each row is inflated once, and its child views are cached in a
 * ViewHolder kept as the row's tag, so reused rows skip the findViewById lookups. The avatar is
 * loaded through the shared ImageLoader with the application's global display options.
 */
package com.welvivel.piaoke.qiuzu;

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

import java.util.ArrayList;

/**
 * 评论列表: 头像, 昵称, 内容, 时间
 */
public class QiuZuPinglunListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<QiuZuReplyItemEntity> entities;

	public QiuZuPinglunListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps a reference to the given list, not a copy. After replacing or editing the list, call
	 * notifyDataSetChanged so the ListView redraws.
	 */
	public void setEntities(ArrayList<QiuZuReplyItemEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// A null list, as before setEntities is first called, shows as zero rows.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row's place in the list, not the
		// comment itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with a null parent, so the layout root's own layout params are
			// not applied when it is created.
			convertView = LayoutInflater.from(context).inflate(R.layout.qiuzu_pinglun_item, null);
			holder = new ViewHolder();
			holder.face = (ImageView) convertView.findViewById(R.id.face_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.content = (TextView) convertView.findViewById(R.id.content_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the texts and
		// image of the comment it held before.
		QiuZuReplyItemEntity entity = entities.get(position);
		ImageLoader.getInstance().displayImage(entity.getFace(), holder.face, PiaoKeApplication.getGlobalImgOptions());
		holder.name.setText(entity.getUname());
		holder.content.setText(entity.getContent());
		holder.time.setText(entity.getAdd_time());
		return convertView;
	}

	class ViewHolder {
		ImageView face;
		TextView name;
		TextView content;
		TextView time;
	}
}
