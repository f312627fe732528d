/*
 * Home screen with four tabs. Each tab's fragment is created the first time the tab is selected,
 * and switching tabs hides and shows fragments rather than replacing them. A broadcast receiver
 * keeps the unread-message badge and the new-visitor badge up to date. Intents, both the starting
 * one and later ones through onNewIntent, can carry a tab index to switch to, or a chat to open.
 */
package com.welvivel.piaoke.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.welvivel.piaoke.BaseFragmentActivity;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.listener.NavigationListener;
import com.welvivel.piaoke.login.LoginActivity;
import com.welvivel.piaoke.msg.ChatMsgActivity;
import com.welvivel.piaoke.msg.MsgFragment;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.receiver.UpdateChatMsgTotalReceiver;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.square.SpecialSellFragment;
import com.welvivel.piaoke.square.SquareFragment;
import com.welvivel.piaoke.userinfo.MyUserInfoFragment;

/**
 * 首页: 首页, 广场, 消息, 我的 四个 tab; 消息 tab 上显示新消息条数, 我的 tab 上显示新访客
 */
public class PiaoKeHomeActivity extends BaseFragmentActivity implements NavigationListener, View.OnClickListener,
		UpdateChatMsgTotalReceiver.UpdateChatMsgTotalListener {
	/**
	 * The value is a tab index sent as a string, such as "2", and is passed to doPushJump.
	 */
	public static final String back_home_index_key = "back_home_index_key";
	/** 消息 tab 需要登录 */
	private static final int MSG_TAB = 2;
	/**
	 * The array order sets the tab index used by fragments, createTab and back_home_index_key.
	 */
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_square, R.id.tab_msg, R.id.tab_my };

	/**
	 * Holds each tab's fragment once created, so hidden tabs keep their state.
	 */
	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	private UpdateChatMsgTotalReceiver totalReceiver;

	@Override
	protected void setContentView() {
		setContentView(R.layout.piaoke_home_layout);
	}

	@Override
	protected void initializeViews() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void initializeData() {
		((PiaoKeApplication) getApplication()).piaoKeHomeActivity = this;
		totalReceiver = new UpdateChatMsgTotalReceiver();
		totalReceiver.setListener(this);
		IntentFilter filter = new IntentFilter(UpdateChatMsgTotalReceiver.UPDATE_CHAT_MSG_TOTAL);
		filter.addAction(UpdateChatMsgTotalReceiver.SHOW_NEW_VISTOR);
		// Unregistered in onDestroy, which must stay paired with this call.
		registerReceiver(totalReceiver, filter);
		// Both badges are refreshed once now, because the receiver only reacts to broadcasts sent
		// after this point.
		onUpdateChatMsgTotal();
		onShowVisotr();
		// Tab 0 is shown first so that an index in the starting intent can switch away from it.
		selectTab(0);
		// The starting intent is handled the same way as later ones that arrive through
		// onNewIntent.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String index = intent.getStringExtra(back_home_index_key);
		if (index != null) {
			// The index goes through Integer.parseInt, so a non-numeric value throws.
			doPushJump(index);
		}
		// a notification of a new chat message: open that chat
		String chatMid = intent.getStringExtra("INTENT_CHAT_MID_KEY");
		if (chatMid != null) {
			// Removing the extra keeps a re-delivered intent from opening the same chat twice.
			intent.removeExtra("INTENT_CHAT_MID_KEY");
			ChatMsgActivity.startChatMsgActivity(this, chatMid,
					(DBChatLstEntity) intent.getSerializableExtra("INTENT_FRIEND_USERINFO_KEY"));
		}
	}

	/** 消息 tab 上的新消息条数 */
	@Override
	public void onUpdateChatMsgTotal() {
		// A logged-out user always gets 0, so the badge is hidden.
		int total = PiaoKeApplication.isLogin()
				? DBChatLstManager.getInstance().getChatRoomAllMsgTotal(PiaoKeApplication.getUserInfo().getUid()) : 0;
		TextView msgTotal = (TextView) findViewById(R.id.msg_total);
		msgTotal.setText(String.valueOf(total));
		msgTotal.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
	}

	/** 我的 tab 上的新访客标识 */
	@Override
	public void onShowVisotr() {
		findViewById(R.id.my_new).setVisibility(Utils.isShowNewVistor ? View.VISIBLE : View.GONE);
		// Index 3 is MyUserInfoFragment according to createTab, and the cast depends on that
		// order.
		if (fragments[3] != null) {
			((MyUserInfoFragment) fragments[3]).onShowVisotr();
		}
	}

	/** 切换到第 index 个 tab */
	public void doPushJump(String index) {
		selectTab(Integer.parseInt(index));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		// A logged-out user who picks the message tab gets the login screen instead, with
		// back_home_key false so that after login it simply finishes. The tab shown here stays
		// unchanged.
		if (index == MSG_TAB && !PiaoKeApplication.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(LoginActivity.back_home_key, false);
			startActivity(intent);
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
			// A fragment is created only on its first selection, and tabs never selected stay
			// null.
			if (i == index && fragments[i] == null) {
				fragments[i] = createTab(i);
				if (fragments[i] != null) {
					ft.add(R.id.home_content, fragments[i]);
				}
			}
			// Null entries are skipped. An index outside 0 to 3 matches no i, so every existing
			// fragment is hidden and no tab is marked selected.
			if (fragments[i] != null) {
				if (i == index) {
					ft.show(fragments[i]);
				} else {
					ft.hide(fragments[i]);
				}
			}
		}
		// Allows state loss so that a switch requested from onNewIntent after the state is saved
		// does not throw.
		ft.commitAllowingStateLoss();
	}

	/** 各个 tab 的界面 */
	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new SpecialSellFragment();
		case 1:
			return new SquareFragment(this);
		case MSG_TAB:
			return new MsgFragment();
		case 3:
			return new MyUserInfoFragment(this);
		default:
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(totalReceiver);
		PiaoKeApplication application = (PiaoKeApplication) getApplication();
		// Cleared only if still this instance, so a newer home activity's registration is kept.
		if (application.piaoKeHomeActivity == this) {
			application.piaoKeHomeActivity = null;
		}
	}
}
