/*
 * Shows the user's chat conversations as a pull-to-refresh list, paged out of the local chat-list
 * database, and keeps that list current from broadcasts. showConversationEntities is the in-memory
 * list that every path edits before handing it to the adapter: database loads in loadData, updates
 * forwarded by UpdateMsgFragmentReciever, and deletions. Deleting one conversation or clearing all
 * of them first sends a GET to the server. Only a stat of 200 then removes the local rows, message
 * caches and preference entries, and broadcasts a total-update intent. The receiver is registered
 * in onCreateView and must be unregistered in onDestroyView.
 */
package com.welvivel.piaoke.msg;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.lib.AppException;
import com.jack.lib.net.RequestInformation;
import com.jack.lib.net.callback.JsonCallback;
import com.jack.utils.SharedPreferenceTool;
import com.jack.utils.Trace;
import com.jack.utils.UrlHelper;
import com.jack.utils.Utils;
import com.welvivel.piaoke.ActivityStackManager;
import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.BaseFragment;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.msg.adapter.ConversationAdapter;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.ConversaCompare;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.listener.UpdateMsgFragmentListener;
import com.welvivel.piaoke.msg.receiver.UpdateMsgFragmentReciever;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.views.CustomDialog;
import com.welvivel.piaoke.views.CustomDialogListener;

import java.util.ArrayList;
import java.util.Collections;

public class MsgFragment extends BaseFragment implements TitleNavView.TitleListener,
		PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		UpdateMsgFragmentListener {
	/**
	 * Controls the header. The right button clears all conversations, and the title shows the
	 * socket state.
	 */
	private TitleNavView titleView;
	private PullToRefreshView mFragmentMsgLst;
	private LinearLayout loadingLayout;
	/**
	 * Empty-state text. It is shown when a load finds no rows or after clearing, and hidden as
	 * soon as any update arrives.
	 */
	private TextView msgInfoTv;// 聊天消息
	/**
	 * Cursor passed to getCacheLst. Mode 0 derives it from the newest stored time, and mode 1
	 * takes it from the last entry in the list.
	 */
	private String lastTime = null;
	private ConversationAdapter adapter;
	private UpdateMsgFragmentReciever updateReceiver;
	/**
	 * Holds the rows the adapter displays. It is cleared before a full reload, so mode 0 only
	 * reads the database when it is empty.
	 */
	private ArrayList<DBChatLstEntity> showConversationEntities = new ArrayList<DBChatLstEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Trace.d("msgFragment oncreateView");
		// Pushes the host activity onto ActivityStackManager's stack on every view creation.
		ActivityStackManager.getInstance().pushActivity(getActivity());
		View convertView = inflater.inflate(R.layout.city_love_msg_layout, null);
		titleView = new TitleNavView(convertView.findViewById(R.id.topLayout),
				"消息", this, false);
		titleView.setRightBtnText("清空");
		loadingLayout = (LinearLayout) convertView
				.findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.VISIBLE);
		msgInfoTv = (TextView) convertView.findViewById(R.id.msgInfoTv);
		convertView.setVisibility(View.VISIBLE);
		mFragmentMsgLst = (PullToRefreshView) convertView
				.findViewById(R.id.mConversationMsgLst);
		mFragmentMsgLst.setOnRefreshListener(this);
		mFragmentMsgLst.setOnItemClickListener(this);
		mFragmentMsgLst.setOnItemLongClickListener(this);
		// The adapter is given the list view as well as the activity.
		adapter = new ConversationAdapter(getActivity(), mFragmentMsgLst);
		mFragmentMsgLst.setAdapter(adapter);
		// Resets a shared application flag before the first refresh starts.
		PiaoKeApplication.isRequestConverationNetData = false;
		// Starts a mode 0 refresh. This comes after the listeners and adapter are attached, so
		// loadData can use them.
		mFragmentMsgLst.initRefresh(0);
		updateReceiver = new UpdateMsgFragmentReciever();
		updateReceiver.setListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welvivel.piaoke.update.fragment_ui");
		intentFilter
				.addAction("com.welvivel.piaoke.update.read_state_fragment");
		intentFilter.addAction("com.welvivel.piaoke.refresh_ui");
		intentFilter
				.addAction("com.welvivel.piaoke.msgfragment.newmsgtotal.ui");
		// Registered on each view creation and unregistered in onDestroyView. The four actions here
		// are the ones the receiver forwards to this fragment.
		getActivity().registerReceiver(updateReceiver, intentFilter);
		return convertView;
	}

	/**
	 * Sets a shared application flag to true while the fragment is resumed. onStop sets it back to
	 * false.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Trace.d("onresume");
		PiaoKeApplication.isCurrConversaUI = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		PiaoKeApplication.isCurrConversaUI = false;
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onTopRightEvent() {
		showClearConversationDialog();
	}

	/**
	 * Switches the title to a receiving text while the socket is not connected. Does nothing if
	 * the view has not been created.
	 */
	public void onUpdateReciverMsgState(boolean isSocketConnectSucc) {
		if (titleView != null) {
			if (isSocketConnectSucc) {
				titleView.setTitle("消息");
			} else {
				titleView.setTitle("消息接收中...");
			}
		}
	}

	/**
	 * Replaces any row with the same mid by the incoming entity, then re-sorts. For example, with
	 * [A mid 1, B mid 2] and an incoming B', temp becomes [A], then [A, B'], and ConversaCompare
	 * decides the final order.
	 */
	@Override
	public void onUpdateMsgFragment(DBChatLstEntity lstEntity) {
		Trace.d("onUpdateMsgFragment 更新  msg:" + lstEntity.getMsg()
				+ " sendstate:" + lstEntity.getSendState());
		if (msgInfoTv.getVisibility() == View.VISIBLE) {
			msgInfoTv.setVisibility(View.GONE);
		}
		ArrayList<DBChatLstEntity> temp = new ArrayList<DBChatLstEntity>();
		if (lstEntity != null && showConversationEntities != null
				&& showConversationEntities.size() > 0) {
			for (DBChatLstEntity bean : showConversationEntities) {
				if (!bean.getMid().equals(lstEntity.getMid())) {
					temp.add(bean);
				}
			}
		}
		showConversationEntities.clear();
		temp.add(lstEntity);
		showConversationEntities.addAll(temp);
		// Sets the system property that asks java.util.Arrays to use its legacy merge sort, before
		// the comparator sort that follows.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(showConversationEntities, new ConversaCompare());
		// Re-attaches the adapter before handing it the rebuilt list.
		mFragmentMsgLst.setAdapter(adapter);
		adapter.setEntities(showConversationEntities);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Updates the matching row in place, found by mid, and refreshes only that row through
	 * adapter.updateMsgReadState. The list is not re-sorted, and an unknown mid changes nothing.
	 */
	@Override
	public void onUpdateSendState(DBChatLstEntity entity) {
		if (entity != null) {
			Trace.d("onUpdateSendState 更新 : msg:" + entity.getMsg()
					+ " sendstate:" + entity.getSendState() + " readState:"
					+ entity.getIs_read());
		}
		if (msgInfoTv.getVisibility() == View.VISIBLE) {
			msgInfoTv.setVisibility(View.GONE);
		}
		if (entity != null && showConversationEntities != null
				&& showConversationEntities.size() > 0) {
			for (DBChatLstEntity bean : showConversationEntities) {
				if (bean.getMid().equals(entity.getMid())) {
					// The send state is always set to SEND_SUCC here, whatever the incoming entity holds.
					// The other fields are copied from it.
					bean.setSendState(MsgDetailDBManager.SEND_SUCC);
					Trace.d("已经读取的状态：" + entity.getIs_read());
					bean.setIs_read(entity.getIs_read());
					bean.setMsg(entity.getMsg());
					bean.setMsgType(entity.getMsgType());
					bean.setNewMsgTotal(entity.getNewMsgTotal());
					bean.setSyncNetTime(entity.getSyncNetTime());
					bean.setLstTime(entity.getLstTime());
					adapter.updateMsgReadState(bean);
					break;
				}
			}
		}
	}

	@Override
	public void onUpdateNewMsgTotalUI(DBChatLstEntity lstEntity) {
	}

	/**
	 * Empties the list so that the next mode 0 load passes its empty-list check and rebuilds from
	 * the database, then starts that refresh.
	 */
	@Override
	public void onRefreshFragmentUI() {
		Trace.d("onRefreshFragmentUI 更新");
		showConversationEntities.clear();
		mFragmentMsgLst.initRefresh(0);
	}

	@Override
	public void onRefresh(int mode) {
		loadData(mode);
	}

	/**
	 * Subtracts one from the list position before indexing, so position 1 opens the entry at index
	 * 0. Opens the chat screen with the entry's mid and the entry itself.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final DBChatLstEntity entity = showConversationEntities
				.get(position - 1);
		if (entity != null) {
			ChatMsgActivity.startChatMsgActivity(getActivity(),
					entity.getMid(), entity);
		}

	}

	/**
	 * Uses the same one-position shift as onItemClick. Returning true consumes the long press, so
	 * no click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final DBChatLstEntity entity = showConversationEntities
				.get(position - 1);
		if (entity != null) {
			showDelConversationDialog(entity);
		}
		return true;
	}

	/**
	 * 删除缓存好友会话
	 * 
	 * @param entity
	 */
	private void showDelConversationDialog(final DBChatLstEntity entity) {
		CustomDialog customDialog = new CustomDialog(getActivity(),
				new CustomDialogListener() {

					@Override
					public void onDialogClosed(int closeType) {
						// Only BUTTON_POSITIVE deletes the conversation. Any other way of closing the
						// dialog leaves it in place.
						switch (closeType) {
						case CustomDialogListener.BUTTON_POSITIVE:
							onDelConversation(entity);
							break;

						default:
							break;
						}
					}
				});
		customDialog.setCustomMessage("是否删除该会话？");
		customDialog.setCancelable(true);
		customDialog.setType(CustomDialog.DOUBLE_BTN);
		if (customDialog != null)
			customDialog.show();
	}

	/**
	 * Sends a GET to the delete URL built from the entry's mid, with a progress dialog shown until
	 * the callback runs. Any stat other than 200 shows the server's message, and a network failure
	 * shows a generic one. Neither changes any local data.
	 */
	private void onDelConversation(final DBChatLstEntity entity) {
		showProgressDialog("正在删除该会话，请稍候...");
		RequestInformation requestInformation = new RequestInformation(
				UrlHelper.getDelConversationUrl(entity.getMid()), "GET");
		requestInformation.setCallback(new JsonCallback<BaseEntity>() {

			@Override
			public void onCallback(BaseEntity re) {
				cancelProgressDialog();
				if (re.getStat() == 200) {
					String urlMid = entity.getMid();
					// On success, removes the chat-list row keyed by mid and owner uid, the detail
					// cache for that mid, and the preference entry. Only then is the entry dropped
					// from the in-memory list.
					DBChatLstManager.getInstance().delCacheLstDB(
							entity.getMid(), entity.getOwnerUid());
					MsgDetailDBManager.getInstance().delCacheConversation(
							urlMid);
					deleteQiuZhuEntity(urlMid);
					showConversationEntities.remove(entity);
					// Tells other screens to recount message totals.
					PiaoKeApplication.mContext
							.sendBroadcast(new Intent(
									"com.welvivel.piaoke.update.chatmsg.total.msg"));
					adapter.setEntities(showConversationEntities);
					adapter.notifyDataSetChanged();
				} else {
					Utils.showMessage(re.getMsg());
				}
			}

			@Override
			public void onFailure(AppException ex) {
				cancelProgressDialog();
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(BaseEntity.class));
		requestInformation.execute();
	}

	/**
	 * Works like the single-delete dialog. Only the positive button starts the server-side clear.
	 */
	private void showClearConversationDialog() {
		CustomDialog customDialog = new CustomDialog(getActivity(),
				new CustomDialogListener() {

					@Override
					public void onDialogClosed(int closeType) {
						switch (closeType) {
						case CustomDialogListener.BUTTON_POSITIVE:
							clearMsgLst();
							break;

						default:
							break;
						}
					}
				});
		customDialog.setCustomMessage("是否清空所有会话？");
		customDialog.setCancelable(true);
		customDialog.setType(CustomDialog.DOUBLE_BTN);
		if (customDialog != null)
			customDialog.show();

	}

	/**
	 * Removes the preference stored under "qixi" plus the mid. For example, mid "42" gives the key
	 * "qixi42".
	 */
	private void deleteQiuZhuEntity(String mid) {
		SharedPreferenceTool.getInstance().remove("qixi" + mid);
	}

	/**
	 * 清除消息列
	 */
	private void clearMsgLst() {
		showProgressDialog("正在清空，请稍候...");
		RequestInformation requestInformation = new RequestInformation(
				UrlHelper.getCleanMsgUrl(), "GET");
		requestInformation.setCallback(new JsonCallback<BaseEntity>() {

			@Override
			public void onCallback(BaseEntity re) {
				cancelProgressDialog();
				if (re.getStat() == 200) {
					// Every stored conversation of the user has its local caches deleted, page by
					// page, also the rows not yet paged into the list.
					ArrayList<DBChatLstEntity> stored;
					// Each pass asks for the first page with a null cursor. Because every returned
					// row is deleted, the next pass gets the following rows, and the loop stops
					// when a query returns an empty list.
					while (!(stored = DBChatLstManager.getInstance().getCacheLst(
							PiaoKeApplication.getUserInfo().getUid(), null)).isEmpty()) {
						for (final DBChatLstEntity entity : stored) {
							String urlMid = entity.getMid();
							DBChatLstManager.getInstance().delCacheLstDB(
									entity.getMid(), entity.getOwnerUid());
							MsgDetailDBManager.getInstance().delCacheConversation(
									urlMid);
							deleteQiuZhuEntity(urlMid);
						}
					}
					PiaoKeApplication.mContext
							.sendBroadcast(new Intent(
									"com.welvivel.piaoke.update.chatmsg.total.msg"));
					// After the local stores are emptied, the visible list is cleared too and the
					// empty-state text is shown.
					showConversationEntities.clear();
					adapter.setEntities(showConversationEntities);
					adapter.notifyDataSetChanged();
					msgInfoTv.setText("暂无聊天消息");
					msgInfoTv.setVisibility(View.VISIBLE);
				} else {
					Utils.showMessage(re.getMsg());
				}
			}

			@Override
			public void onFailure(AppException ex) {
				cancelProgressDialog();
				Utils.showMessage("获取网络数据失败");
			}
		}.setReturnType(BaseEntity.class));
		requestInformation.execute();
	}

	/**
	 * Mode 0 is the first load or a pull-down, and mode 1 is loading the next page. The refresh
	 * indicator is stopped first in every mode. Mode 0 with a non-empty list, and any other mode
	 * value, load nothing.
	 */
	private void loadData(int mode) {
		Trace.d("update msgFragment ");
		mFragmentMsgLst.onRefreshComplete(mode);
		loadingLayout.setVisibility(View.GONE);
		if ((mode == 0 && showConversationEntities
				.size() <= 0)) {
			// For the first page, the cursor is the newest stored chat-list time for the user,
			// plus 10. For example, "1500" becomes "1510". An empty or null time is passed on
			// unchanged.
			lastTime = DBChatLstManager.getInstance().getRecentChatLstTime(
					Integer.parseInt(PiaoKeApplication.getUserInfo().getUid()));
			if (lastTime != null && lastTime.trim().length() > 0) {
				lastTime = String.valueOf(Long.parseLong(lastTime) + 10);
			}
			Trace.d("select lastTime:" + lastTime);
			ArrayList<DBChatLstEntity> data = DBChatLstManager.getInstance()
					.getCacheLst(PiaoKeApplication.getUserInfo().getUid(),
							lastTime);
			if (data != null && data.size() > 0) {
				// Broadcasts only while the activity exists and is not finishing, because loadData
				// can run from a refresh callback.
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity()
							.sendBroadcast(
									new Intent(
											"com.welvivel.piaoke.update.chatmsg.total.msg"));
				}
				msgInfoTv.setVisibility(View.GONE);
				mFragmentMsgLst.setVisibility(View.VISIBLE);
				showConversationEntities.addAll(data);
				System.setProperty("java.util.Arrays.useLegacyMergeSort",
						"true");
				Collections.sort(showConversationEntities, new ConversaCompare());
				adapter.setEntities(showConversationEntities);
				adapter.notifyDataSetChanged();
			} else {
				// With no stored rows, the load-more footer is turned off and the empty-state text
				// is shown.
				mFragmentMsgLst.enableFooter(false);
				msgInfoTv.setText("暂无聊天消息");
				msgInfoTv.setVisibility(View.VISIBLE);
			}
		} else if (mode == 1) {
			if (showConversationEntities != null
					&& showConversationEntities.size() > 0) {
				// The next page starts after the time of the last entry in the list.
				lastTime = showConversationEntities.get(
						showConversationEntities.size() - 1).getLstTime();
				ArrayList<DBChatLstEntity> data = DBChatLstManager.getInstance()
						.getCacheLst(PiaoKeApplication.getUserInfo().getUid(),
								lastTime);
				if (data != null && data.size() > 0) {
					getActivity()
							.sendBroadcast(
									new Intent(
											"com.welvivel.piaoke.update.chatmsg.total.msg"));
					showConversationEntities.addAll(data);
					Collections.sort(showConversationEntities,
							new ConversaCompare());
					adapter.setEntities(showConversationEntities);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page means there is nothing more to load, so the footer is turned
					// off. The footer is also turned off when mode 1 runs on an empty list.
					mFragmentMsgLst.enableFooter(false);
				}
			} else {
				mFragmentMsgLst.enableFooter(false);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Trace.d("ondestroy 销毁 fragment");
		// Pairs with the registration in onCreateView. Each created view registers a new receiver,
		// and this releases it.
		getActivity().unregisterReceiver(updateReceiver);
	}
}
