/*
 * Chat screen for one conversation, named by mid, showing local messages from MsgDetailDBManager
 * one page at a time. A sent message is first saved and shown with the sending state, then written
 * to the socket; a 60-second timer marks it failed unless the server echo arrives first through
 * the ChatMsgPromptReceiver callbacks. Opening or resuming the screen sets
 * PiaoKeApplication.currChatMid, clears the unread counts and sends the peer a read packet. Every
 * change to the conversation is saved and broadcast, so the conversation list and the home badge
 * stay up to date. Messages are matched by lid, the local send time in milliseconds.
 */
package com.welvivel.piaoke.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jack.utils.JsonParser;
import com.welvivel.piaoke.BaseActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.TitleNavView;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.listener.UpdateChatMsgListener;
import com.welvivel.piaoke.msg.receiver.ChatMsgPromptReceiver;
import com.welvivel.piaoke.msg.receiver.UpdateChatMsgTotalReceiver;
import com.welvivel.piaoke.msg.receiver.UpdateMsgFragmentReciever;
import com.welvivel.piaoke.msg.socket.EnumMsgType;
import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.entity.SocketPrivEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketReadEntity;
import com.welvivel.piaoke.msg.tool.EmoticonManager;
import com.welvivel.piaoke.msg.tool.SharedPreferenceTool;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * 聊天界面(文本消息): 本地的聊天记录(最新的一页, 下拉加载更早的), 发送, 失败的消息点击重发.
 * 打开时它是 PiaoKeApplication.currChatMid, 新消息条数清零并告诉对方已读.
 */
public class ChatMsgActivity extends BaseActivity implements TitleNavView.TitleListener, UpdateChatMsgListener,
		PullToRefreshView.OnRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String INTENT_MSG_ID_KEY = "INTENT_MSG_ID_KEY";
	public static final String INTENT_FRIEND_USERINFO_KEY = "INTENT_FRIEND_USERINFO_KEY";
	/** 发送中的消息过了这么久算失败(同 MsgDetailDBManager) */
	private static final long SEND_TIME_OUT = 60 * 1000;

	/**
	 * Both uids in text form; for example "12_34" is the chat between users 12 and 34.
	 */
	private String mid;
	private DBChatLstEntity friend;
	private String myUid;
	/**
	 * Parsed once from mid and used as the recv uid in every packet sent here.
	 */
	private int peerUid;
	/**
	 * The number of pages loaded so far; it is raised only when a pull-down finds older rows.
	 */
	private int page = 1;
	private PullToRefreshView chatList;
	private EditText chatInput;
	private ChatAdapter adapter;
	/**
	 * Messages shown in display order: new ones are appended at the end and older pages are
	 * inserted at index 0.
	 */
	private ArrayList<DBChatMsgEntity> msgs = new ArrayList<DBChatMsgEntity>();
	private ChatMsgPromptReceiver promptReceiver;
	/**
	 * Runs the send timeouts, and onDestroy clears its queue.
	 */
	private Handler handler = new Handler();

	public static void startChatMsgActivity(Context context, String mid, DBChatLstEntity entity) {
		Intent intent = new Intent(context, ChatMsgActivity.class);
		intent.putExtra(INTENT_MSG_ID_KEY, mid);
		intent.putExtra(INTENT_FRIEND_USERINFO_KEY, entity);
		// Starting an activity from a context that is not an Activity requires NEW_TASK, as with a
		// service or the application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.chat_msg_layout);
	}

	@Override
	protected void initializeViews() {
		mid = getIntent().getStringExtra(INTENT_MSG_ID_KEY);
		friend = (DBChatLstEntity) getIntent().getSerializableExtra(INTENT_FRIEND_USERINFO_KEY);
		myUid = PiaoKeApplication.getUserInfo().getUid();
		// mid is "smaller uid_larger uid": the peer is the one that is not me
		String[] uids = mid.split("_");
		// Example: mid "12_34" with myUid "34" gives peerUid 12. If myUid is not numeric, or mid
		// has no "_", this line throws.
		peerUid = Integer.parseInt(uids[0].equals(myUid) ? uids[1] : uids[0]);
		new TitleNavView(findViewById(R.id.topLayout),
				friend != null && friend.getNickname() != null ? friend.getNickname() : "聊天", this, true);
		chatList = (PullToRefreshView) findViewById(R.id.chat_list);
		chatInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
		adapter = new ChatAdapter();
		chatList.setAdapter(adapter);
		chatList.setOnRefreshListener(this);
		chatList.setOnItemClickListener(this);
		// Only the pull-down header is used, for loading older pages; there is no footer.
		chatList.enableFooter(false);
	}

	@Override
	protected void initializeData() {
		// Only the first page is loaded; older pages come through onRefresh.
		msgs.addAll(MsgDetailDBManager.getInstance().getChatList(mid, page));
		adapter.notifyDataSetChanged();
		// Scrolls to the end so the newest message is visible.
		chatList.setSelection(adapter.getCount());
		promptReceiver = new ChatMsgPromptReceiver();
		promptReceiver.setListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ChatMsgPromptReceiver.UPDATE_CHAT_MSG);
		filter.addAction(ChatMsgPromptReceiver.UPDATE_READ_STATE);
		filter.addAction(ChatMsgPromptReceiver.ERROR_MSG_PROMPT);
		filter.addAction(ChatMsgPromptReceiver.AGAIN_SEND_MSG_PROMPT);
		// Unregistered in onDestroy; the four actions map to the UpdateChatMsgListener callbacks
		// below.
		registerReceiver(promptReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so while this chat is in front it counts as the open chat and
		// readChat clears its counts.
		PiaoKeApplication.currChatMid = mid;
		readChat();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared only if it is still this chat, in case another chat screen has already taken it.
		if (mid.equals(PiaoKeApplication.currChatMid)) {
			PiaoKeApplication.currChatMid = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending timeouts from updating this screen's adapter after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(promptReceiver);
	}

	/** 新消息条数和提醒声音的计数清零, 告诉对方已读 */
	private void readChat() {
		// Resets this conversation's unread count for me, then the stored conversation is
		// broadcast so the list and badge update.
		DBChatLstManager.getInstance().updateNewMsgTotal(mid, Integer.parseInt(myUid));
		SharedPreferenceTool.getInstance().saveInt("PIAOKE_msg_notice_count_key", 0);
		updateConversation(DBChatLstManager.getInstance().getCacheEntity(mid, myUid));
		SocketReadEntity read = new SocketReadEntity();
		read.setType(EnumMsgType.read);
		read.setUid(Integer.parseInt(myUid));
		read.setRecv(peerUid);
		// A read packet from me to the peer; the peer's side reports it back as UPDATE_READ_STATE.
		SocketManager.getInstance(getApplicationContext()).sendMsg(JsonParser.serializeToJson(read));
	}

	/** 保存会话并告诉会话列表与消息总数 */
	private void updateConversation(DBChatLstEntity conversation) {
		if (conversation != null) {
			DBChatLstManager.getInstance().insertDBLstEntity(conversation);
			Intent intent = new Intent(UpdateMsgFragmentReciever.UPDATE_MSG_FRAGMENT_UI);
			intent.putExtra(UpdateMsgFragmentReciever.RECEIVER_CHAT_ROOM_ENTITY, conversation);
			sendBroadcast(intent);
		}
		// The total is broadcast even when no conversation is stored, so the home badge always
		// refreshes.
		sendBroadcast(new Intent(UpdateChatMsgTotalReceiver.UPDATE_CHAT_MSG_TOTAL));
	}

	@Override
	public void onClick(View v) {
		String text = chatInput.getText().toString();
		// Whitespace-only input is ignored, but the text is sent untrimmed.
		if (text.trim().length() > 0) {
			chatInput.setText("");
			sendText(text);
		}
	}

	private void sendText(String text) {
		long now = System.currentTimeMillis();
		DBChatMsgEntity entity = new DBChatMsgEntity();
		// The send time in milliseconds is the lid; the echo, the timeout and resend all find the
		// message by it.
		entity.setLid(String.valueOf(now));
		entity.setSend_uid(myUid);
		// The text is stored as a JSON string; text() converts it back for display and sending.
		entity.setMsg(JsonParser.serializeToJson(text));
		entity.setAdd_time(String.valueOf(now));
		entity.setType(0);
		entity.setSendState(MsgDetailDBManager.SEND_ING);
		entity.setReadState(MsgDetailDBManager.NO_READ);
		// Saved with the sending state before the socket write, so the row exists even if no reply
		// ever comes.
		MsgDetailDBManager.getInstance().insertChatMsgToDb(entity, mid);
		msgs.add(entity);
		adapter.notifyDataSetChanged();
		chatList.setSelection(adapter.getCount());

		DBChatLstEntity conversation = DBChatLstManager.getInstance().getCacheEntity(mid, myUid);
		if (conversation == null) {
			// With no stored conversation yet, the friend passed in the intent is used as the
			// base, or an empty entity if there is none.
			conversation = friend != null ? friend : new DBChatLstEntity();
			conversation.setMid(mid);
			conversation.setOwnerUid(Integer.parseInt(myUid));
		}
		conversation.setSendUid(Integer.parseInt(myUid));
		conversation.setMsg(Utils.getShowConversationMsg(0, text, false));
		conversation.setMsgType(0);
		// lstTime equals this lid, so the timeout can tell whether this message is still the
		// conversation's latest.
		conversation.setLstTime(entity.getLid());
		conversation.setSendState(MsgDetailDBManager.SEND_ING);
		conversation.setIs_read(MsgDetailDBManager.NO_READ);
		// My own message adds nothing to my unread count.
		conversation.setNewMsgTotal(0);
		updateConversation(conversation);
		send(entity);
	}

	/** 发送(或重发)一条文本消息, 到时没有回音就算失败 */
	private void send(final DBChatMsgEntity entity) {
		SocketPrivEntity priv = new SocketPrivEntity();
		priv.setType(EnumMsgType.priv);
		priv.setUid(Integer.parseInt(myUid));
		priv.setRecv(peerUid);
		priv.setMsg_type(0);
		priv.setData(text(entity));
		priv.setLid(entity.getLid());
		SocketManager.getInstance(getApplicationContext()).sendMsg(JsonParser.serializeToJson(priv));
		// After SEND_TIME_OUT, if no echo has set another state, the message is marked failed in
		// the database, in the list and, when it is still the latest, in the conversation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This is the same object stored in msgs, so an echo that sets it to SEND_SUCC
				// makes the timeout do nothing.
				if (entity.getSendState() == MsgDetailDBManager.SEND_ING) {
					MsgDetailDBManager.getInstance().updateSendMsgState(entity.getLid(), mid);
					entity.setSendState(MsgDetailDBManager.SEND_FAIL);
					adapter.notifyDataSetChanged();
					DBChatLstEntity conversation = DBChatLstManager.getInstance().getCacheEntity(mid, myUid);
					if (conversation != null && entity.getLid().equals(conversation.getLstTime())) {
						conversation.setSendState(MsgDetailDBManager.SEND_FAIL);
						updateConversation(conversation);
					}
				}
			}
		}, SEND_TIME_OUT);
	}

	/** 文本消息存的是 JSON 字符串 */
	private static String text(DBChatMsgEntity entity) {
		// If the stored text cannot be parsed as a JSON string, the raw value is used instead.
		String text = JsonParser.deserializeByJson(entity.getMsg(), String.class);
		return text != null ? text : entity.getMsg();
	}

	private DBChatMsgEntity findByLid(String lid) {
		for (DBChatMsgEntity msg : msgs) {
			// A null lid never matches, so messages without a lid are never found.
			if (lid != null && lid.equals(msg.getLid())) {
				return msg;
			}
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the pull header, so it is subtracted before indexing msgs.
		int index = position - chatList.getHeaderViewsCount();
		if (index >= 0 && index < msgs.size() && msgs.get(index).getSendState() == MsgDetailDBManager.SEND_FAIL
				&& myUid.equals(msgs.get(index).getSend_uid())) {
			onAgainSendMsg(msgs.get(index));
		}
	}

	@Override
	public void onAgainSendMsg(DBChatMsgEntity entity) {
		// The message is looked up by lid because the entity from a broadcast can be a different
		// object from the one shown.
		DBChatMsgEntity shown = entity == null ? null : findByLid(entity.getLid());
		if (shown != null) {
			shown.setSendState(MsgDetailDBManager.SEND_ING);
			adapter.notifyDataSetChanged();
			send(shown);
		}
	}

	@Override
	public void onUpdateChatSendState(DBChatMsgEntity entity) {
		if (entity == null) {
			return;
		}
		DBChatMsgEntity shown = findByLid(entity.getLid());
		// A message sent from my uid here is the server's echo of my own send, so it is marked as
		// sent.
		if (myUid.equals(entity.getSend_uid())) {
			// the server's echo of my message: sent
			if (shown != null) {
				shown.setSendState(MsgDetailDBManager.SEND_SUCC);
			}
		} else if (String.valueOf(peerUid).equals(entity.getSend_uid()) && shown == null) {
			msgs.add(entity);
			chatList.setSelection(adapter.getCount());
			readChat();
		}
		// The list is redrawn even when neither branch changed anything.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateChatReadState() {
		ArrayList<DBChatMsgEntity> loaded = new ArrayList<DBChatMsgEntity>();
		// Every loaded page is read again from the database to pick up read states changed there.
		for (int i = page; i >= 1; i--) {
			loaded.addAll(MsgDetailDBManager.getInstance().getChatList(mid, i));
		}
		for (DBChatMsgEntity msg : msgs) {
			DBChatMsgEntity stored = null;
			for (DBChatMsgEntity s : loaded) {
				// Each shown message takes its state from the stored row with the same lid; if
				// several match, the last one wins.
				if (msg.getLid() != null && msg.getLid().equals(s.getLid())) {
					stored = s;
				}
			}
			if (stored != null) {
				msg.setReadState(stored.getReadState());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onChatErrorMsg(String msg) {
		Utils.showCenterMessage(msg);
		// the server refused what was sent here: what is still sending failed
		if (mid.equals(PiaoKeApplication.currChatMid)) {
			// Marks this conversation's sending rows as failed in the database, and the loop below
			// does the same in memory.
			MsgDetailDBManager.getInstance().updateSendingState(mid);
			for (DBChatMsgEntity m : msgs) {
				if (m.getSendState() == MsgDetailDBManager.SEND_ING) {
					m.setSendState(MsgDetailDBManager.SEND_FAIL);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** 下拉: 更早的一页 */
	@Override
	public void onRefresh(int mode) {
		ArrayList<DBChatMsgEntity> older = new ArrayList<DBChatMsgEntity>();
		// Reads the next older page and skips lids already shown, so the same message is never
		// added twice.
		for (DBChatMsgEntity msg : MsgDetailDBManager.getInstance().getChatList(mid, page + 1)) {
			if (findByLid(msg.getLid()) == null) {
				older.add(msg);
			}
		}
		// If nothing new is found, page stays the same and the next pull tries that page again.
		if (older.size() > 0) {
			page++;
			msgs.addAll(0, older);
			adapter.notifyDataSetChanged();
			// Keeps the row that was at the top still in view after the older rows are inserted
			// above it.
			chatList.setSelection(older.size());
		}
		// Always completes, so the refresh header never stays stuck open.
		chatList.onRefreshComplete(mode);
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onTopRightEvent() {
	}

	/** 一行一条消息: 自己的在右边, 带发送/阅读状态 */
	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatMsgActivity.this).inflate(R.layout.chat_msg_item, parent, false);
			}
			DBChatMsgEntity msg = msgs.get(position);
			// A row is treated as mine by comparing its sender uid string with myUid.
			boolean mine = myUid.equals(msg.getSend_uid());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			TextView msgTv = (TextView) convertView.findViewById(R.id.chat_item_msg);
			msgTv.setText(EmoticonManager.getInstance(getApplicationContext()).convertMsg(text(msg)));
			msgTv.setBackgroundResource(mine ? R.color.chat_mine_bg : R.color.chat_other_bg);
			TextView state = (TextView) convertView.findViewById(R.id.chat_item_state);
			// Only my own messages show a state; the peer's messages hide it.
			state.setVisibility(mine ? View.VISIBLE : View.GONE);
			if (msg.getSendState() == MsgDetailDBManager.SEND_ING) {
				state.setText("发送中");
			} else if (msg.getSendState() == MsgDetailDBManager.SEND_FAIL) {
				state.setText("发送失败, 点击重发");
			} else {
				// Any state other than sending or failed shows as read or as delivered, depending
				// on the read state.
				state.setText(msg.getReadState() == MsgDetailDBManager.ALREADY_READ ? "已读" : "送达");
			}
			return convertView;
		}
	}
}
