/*
 * Binds conversation rows to a PullToRefreshView. setEntities swaps in the list, and getView fills
 * a new or recycled row with the avatar, nickname, emoticon-converted last message, formatted time
 * and unread badge. For a last message the current user sent, the row also shows its send or read
 * state. updateMsgReadState re-runs getView on a row's existing child view, so one row changes
 * without redrawing the whole list. It finds the row through indexOf, so the entity must equal an
 * element of the list last given to setEntities.
 */
package com.welvivel.piaoke.msg.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.tool.EmoticonManager;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表: 头像, 昵称, 最后一条消息(带表情), 时间, 新消息条数, 自己发的最后一条消息的发送/阅读状态
 */
public class ConversationAdapter extends BaseAdapter {
	private Activity activity;
	private PullToRefreshView listView;
	private ArrayList<DBChatLstEntity> entities = new ArrayList<DBChatLstEntity>();

	public ConversationAdapter(Activity activity, PullToRefreshView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	public void setEntities(ArrayList<DBChatLstEntity> entities) {
		// Keeps the caller's list itself, not a copy.
		this.entities = entities;
	}

	/** 重画这个会话的行(在屏幕上时) */
	public void updateMsgReadState(DBChatLstEntity entity) {
		int position = entities.indexOf(entity);
		// List positions count the header rows first, so the on-screen child index is the data
		// position plus the header count minus the first visible position; e.g. position 3, one
		// header and first visible 2 give child 2.
		int child = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		// A row scrolled off screen has no child view and is skipped; getView binds it when it
		// scrolls back in.
		if (position >= 0 && child >= 0 && child < listView.getChildCount()) {
			getView(position, listView.getChildAt(child), listView);
		}
	}

	@Override
	public int getCount() {
		return entities.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.conversation_item, parent, false);
		}
		DBChatLstEntity entity = entities.get(position);
		ImageView face = (ImageView) convertView.findViewById(R.id.conversation_face);
		// Resets to the app icon first because a recycled row may still show another
		// conversation's avatar; an empty face URL leaves the icon in place.
		face.setImageResource(R.drawable.app_icon);
		if (!TextUtils.isEmpty(entity.getFace())) {
			ImageLoader.getInstance().displayImage(entity.getFace(), face, PiaoKeApplication.getGlobalImgOptions());
		}
		((TextView) convertView.findViewById(R.id.conversation_nickname)).setText(entity.getNickname());
		((TextView) convertView.findViewById(R.id.conversation_msg))
				.setText(EmoticonManager.getInstance(activity.getApplicationContext()).convertMsg(entity.getMsg()));
		((TextView) convertView.findViewById(R.id.conversation_time)).setText(formatTime(entity.getLstTime()));
		TextView total = (TextView) convertView.findViewById(R.id.conversation_total);
		total.setText(String.valueOf(entity.getNewMsgTotal()));
		total.setVisibility(entity.getNewMsgTotal() > 0 ? View.VISIBLE : View.GONE);
		TextView state = (TextView) convertView.findViewById(R.id.conversation_state);
		// The send uid is an int and the user's uid a string, so the int is turned into text
		// before comparing; only the current user's own last message shows a state.
		boolean mine = String.valueOf(entity.getSendUid()).equals(PiaoKeApplication.getUserInfo().getUid());
		state.setText(stateText(entity));
		state.setVisibility(mine ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private String stateText(DBChatLstEntity entity) {
		switch (entity.getSendState()) {
		case MsgDetailDBManager.SEND_FAIL:
			return "[失败]";
		case MsgDetailDBManager.SEND_ING:
			return "[发送中]";
		default:
			// Any state other than failed or sending counts as delivered, and it becomes read when
			// is_read equals ALREADY_READ.
			return entity.getIs_read() == MsgDetailDBManager.ALREADY_READ ? "[已读]" : "[送达]";
		}
	}

	/** 今天的显示时:分, 更早的显示月-日 */
	private String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		// time must be decimal epoch milliseconds, since Long.parseLong throws on any other text.
		Date date = new Date(Long.parseLong(time));
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Comparing yyyyMMdd strings tests for the same calendar day, not the last 24 hours: a
		// message from 23:50 yesterday shows its month-day when viewed at 00:10 today.
		String pattern = day.format(date).equals(day.format(new Date())) ? "HH:mm" : "MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
