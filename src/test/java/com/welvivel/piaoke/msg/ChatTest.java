/*
 * Tests the chat end to end under Robolectric against a running test backend. Each test signs a
 * user in and runs the chat service until its socket is logged in. ChatPeer connections then send
 * JSON frames, and the test checks the conversation list, the open chat screen, both database
 * managers, notifications and the home badges. ChatTestCase clears the singletons and socket flags
 * before and after every test, so only preferences and the database carry state between steps.
 * Socket work happens on other threads, so most checks poll with waitFor instead of asserting at
 * once.
 */
package com.welvivel.piaoke.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.socket.SocketConnectReceiver;
import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.service.ChatService;
import com.welvivel.piaoke.msg.tool.Utils;
import com.welvivel.piaoke.pull.widget.PullToRefreshView;
import com.welvivel.piaoke.userinfo.setting.SettingActivity;
import com.welvivel.piaoke.views.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatTestCase {

	@Test
	public void peerMessageIsStoredListedAndNotified() throws Exception {
		startChat();
		PiaoKeHomeActivity home = openMsgTab();
		ListView list = (ListView) home.findViewById(R.id.mConversationMsgLst);
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			// say wraps the text in a priv frame addressed to 10001, the signed-in user, with
			// msg_type 0 and lid 1.
			say(peer, "你好[微笑]");
			// rows unwraps the HeaderViewListAdapter, so the count covers data rows only; polling
			// is needed because the frame is handled off the main thread.
			waitFor(() -> rows(list).getCount() == 1);
		}
		assertEquals("小李", row(list, 0, R.id.conversation_nickname));
		assertEquals("你好[微笑]", row(list, 0, R.id.conversation_msg));
		assertEquals("1", row(list, 0, R.id.conversation_total));
		TextView badge = (TextView) home.findViewById(R.id.msg_total);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(1, unread());
		// The stored body keeps its JSON quotes, while the list row shows the bare text.
		assertEquals("\"你好[微笑]\"", MsgDetailDBManager.getInstance().getChatList(MID, 1).get(0).getMsg());

		// The chat notification is posted under id 100, and later messages reuse that id, which
		// the sound test relies on.
		Notification n = notifications().getNotification(100);
		assertEquals("小李", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("小李发来消息：你好[微笑]", n.tickerText.toString());
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNotNull(n.sound);
	}

	@Test
	public void openedChatShowsTheMessageAndItsReplyIsDeliveredThenRead() throws Exception {
		startChat();
		PiaoKeHomeActivity home = openMsgTab();
		ListView list = (ListView) home.findViewById(R.id.mConversationMsgLst);
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			say(peer, "在吗");
			waitFor(() -> rows(list).getCount() == 1);
			// Position 1 is the first data row, because the list's header takes position 0.
			list.performItemClick(null, 1, 0);
			// The click only records an intent, so the chat screen is built from the home's next
			// started activity.
			ChatMsgActivity chat = Robolectric.buildActivity(ChatMsgActivity.class,
					shadowOf(home).getNextStartedActivity()).setup().get();
			ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
			assertEquals("在吗", row(msgs, 0, R.id.chat_item_msg));
			// opening reads it: the peer is told, the unread total is gone
			assertTrue(peer.next("read").contains("\"recv\":10002"));
			waitFor(() -> home.findViewById(R.id.msg_total).getVisibility() == View.GONE);
			assertEquals(0, unread());

			((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
			chat.findViewById(R.id.chat_send).performClick();
			// The reply shows as sending at once in row 1, after the received message, before the
			// server has confirmed it.
			assertEquals("发送中", row(msgs, 1, R.id.chat_item_state));
			assertTrue(peer.next("priv").contains("\"data\":\"在的\""));
			waitFor(() -> "送达".equals(row(msgs, 1, R.id.chat_item_state)));
			assertEquals("[送达]", row(list, 0, R.id.conversation_state));
			assertEquals("在的", row(list, 0, R.id.conversation_msg));

			// A read frame from 10002 naming 10001 as recv turns the sent message to read in the
			// chat and in the list, and sets is_read on the cached conversation.
			peer.send("{\"type\":\"read\",\"uid\":10002,\"recv\":10001}");
			waitFor(() -> "已读".equals(row(msgs, 1, R.id.chat_item_state)));
			assertEquals("[已读]", row(list, 0, R.id.conversation_state));
			assertEquals(1, DBChatLstManager.getInstance().getCacheEntity(MID, "10001").getIs_read());
		}
	}

	@Test
	public void messageToAnUnknownUserFailsWithTheServersWordsAndCanBeSentAgain() throws Exception {
		startChat();
		// Opening by mid alone, with 10009 on the other side, gives a chat the backend cannot
		// deliver to.
		Intent open = new Intent(app, ChatMsgActivity.class).putExtra(ChatMsgActivity.INTENT_MSG_ID_KEY, "10001_10009");
		ChatMsgActivity chat = Robolectric.buildActivity(ChatMsgActivity.class, open).setup().get();
		ListView msgs = (ListView) chat.findViewById(R.id.chat_list);
		((EditText) chat.findViewById(R.id.chat_input)).setText("在吗");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> "对方不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送失败, 点击重发", row(msgs, 0, R.id.chat_item_state));
		assertEquals(MsgDetailDBManager.SEND_FAIL,
				MsgDetailDBManager.getInstance().getChatList("10001_10009", 1).get(0).getSendState());
		// Clicking the failed row (position 1, after the header) resends it: the state goes back
		// to sending, then fails again because the recipient still doesn't exist.
		msgs.performItemClick(null, 1, 0);
		assertEquals("发送中", row(msgs, 0, R.id.chat_item_state));
		waitFor(() -> "发送失败, 点击重发".equals(row(msgs, 0, R.id.chat_item_state)));
	}

	@Test
	public void conversationsAreDeletedOrClearedOnlyWhenTheServerAgrees() throws Exception {
		startChat();
		PiaoKeHomeActivity home = openMsgTab();
		ListView list = (ListView) home.findViewById(R.id.mConversationMsgLst);
		View tab = (View) list.getParent().getParent(); // the other tabs have their own title bars
		try (ChatPeer li = new ChatPeer(backend.chatPort(), "10002");
				ChatPeer zhang = new ChatPeer(backend.chatPort(), "10003")) {
			say(li, "一");
			waitFor(() -> rows(list).getCount() == 1);
			say(zhang, "二");
			waitFor(() -> rows(list).getCount() == 2);
		}
		// The newest conversation comes first, so the second sender's row is at index 0.
		assertEquals("小张", row(list, 0, R.id.conversation_nickname));
		while (shadowOf(app).getNextStartedActivity() != null);
		// Position 1 is the first data row, the conversation with 10003.
		longPress(list, 1);
		assertNull(shadowOf(app).getNextStartedActivity()); // the press opens no chat behind the dialog
		confirm("是否删除该会话？");
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("小李", row(list, 0, R.id.conversation_nickname));
		// Deleting removes both the conversation entry and its messages for 10001_10003.
		assertNull(DBChatLstManager.getInstance().getCacheEntity("10001_10003", "10001"));
		assertTrue(MsgDetailDBManager.getInstance().getChatList("10001_10003", 1).isEmpty());

		// without the session cookie the server refuses with stat 500: its msg is shown, nothing is cleared
		PiaoKeApplication.removeAllCookie();
		tab.findViewById(R.id.topRightBtn).performClick();
		confirm("是否清空所有会话？");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list).getCount());

		signIn("13800000001");
		storeOlderConversations(21); // stored, but not paged into the list
		tab.findViewById(R.id.topRightBtn).performClick();
		confirm("是否清空所有会话？");
		// Clearing also removes the 21 conversations that were never paged in, as the cache lookup
		// below confirms.
		waitFor(() -> rows(list).getCount() == 0);
		assertEquals("暂无聊天消息", ((TextView) tab.findViewById(R.id.msgInfoTv)).getText().toString());
		assertTrue(DBChatLstManager.getInstance().getCacheLst("10001", null).isEmpty());
		assertTrue(MsgDetailDBManager.getInstance().getChatList(MID, 1).isEmpty());
		assertEquals(View.GONE, home.findViewById(R.id.msg_total).getVisibility());
	}

	/** Conversations with one unread message each, older than any that came through the socket. */
	private static void storeOlderConversations(int count) {
		// With i from 1 to count, the mid is 10001_ plus 20000+i and the list time is i*1000, so
		// i=1 gives 10001_20001 at time 1000, the oldest; the sync time is set to the same value.
		for (int i = 1; i <= count; i++) {
			DBChatLstEntity c = new DBChatLstEntity();
			c.setMid("10001_" + (20000 + i));
			c.setOwnerUid(10001);
			c.setLstTime(String.valueOf(i * 1000));
			c.setSyncNetTime(c.getLstTime());
			c.setNewMsgTotal(1);
			DBChatLstManager.getInstance().insertDBLstEntity(c);
		}
	}

	/** A finger held on the list's row at position until the long press fires, then lifted. */
	private static void longPress(ListView list, int position) {
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper past the tap and long-press timeouts plus 100 ms, so the list's
		// pending long-press check fires while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event keeps the down time of the same gesture so the view treats both as one
		// sequence.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void conversationListShowsTwentyAndTheFooterLoadsTheRest() throws Exception {
		signIn("13800000001");
		storeOlderConversations(23);
		PullToRefreshView list = (PullToRefreshView) openMsgTab().findViewById(R.id.mConversationMsgLst);
		// 23 conversations are stored, but the first page shows 20.
		assertEquals(20, rows(list).getCount());
		tapFooter(list);
		assertEquals(23, rows(list).getCount());
		// Index 22, the last row after the footer load, is the oldest stored conversation (time
		// 1000).
		assertEquals("10001_20001", ((DBChatLstEntity) rows(list).getItem(22)).getMid());
		tapFooter(list); // nothing older: the footer hides
		assertFalse(footerShown(list));
	}

	@Test
	public void droppedConnectionReconnectsAtOnce() throws Exception {
		startChat();
		dropReconnectsAndReceives();
	}

	/** The socket drops (SocketService broadcasts its shutdown): the service connects again and a message arrives. */
	private void dropReconnectsAndReceives() throws Exception {
		// Shuts the socket down, then sends the broadcast that reports a shutdown, to which the
		// service answers by connecting again.
		SocketManager.getInstance(service).shutdown();
		app.sendBroadcast(new Intent(SocketConnectReceiver.INTERRUP_CONNECT));
		reconnected();
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			say(peer, "一");
			waitFor(() -> unread() == 1);
		}
	}

	@Test
	public void networkLossWaitsForTheNetworkThenSyncsWhatCameMeanwhile() throws Exception {
		startChat();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		// With no active network, the connectivity broadcast makes the service drop its socket,
		// which the backend then reports as the user not being online.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> backend.command("visit 10001").endsWith("not online"));
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			say(peer, "一");
			say(peer, "二");
			// Reading both echoes shows the server accepted the messages while 10001 was offline.
			peer.next("priv");
			peer.next("priv");
		}
		// a drop while the network is gone does not reconnect
		app.sendBroadcast(new Intent(SocketConnectReceiver.INTERRUP_CONNECT));
		// Leaves time for any reconnect attempt on another thread before checking that none
		// happened.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Utils.isSocketConnected);
		assertEquals(0, unread());

		shadowOf(connectivity).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		reconnected();
		// Restoring the network reconnects, and the sync after login stores both messages sent
		// while offline.
		waitFor(() -> unread() == 2);
		ArrayList<DBChatMsgEntity> stored = MsgDetailDBManager.getInstance().getChatList(MID, 1);
		assertEquals("\"一\"", stored.get(0).getMsg());
		assertEquals("\"二\"", stored.get(1).getMsg());
		assertEquals("二", DBChatLstManager.getInstance().getCacheEntity(MID, "10001").getMsg());
		// synced messages are stored without notifying
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	/** After a drop: the service has connected again and is logged in (onSocketConnected clears the login). */
	private void reconnected() throws Exception {
		// Idles first so pending broadcasts reach their receivers before the connected flag is
		// polled.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> Utils.isSocketConnected);
		waitConnected();
	}

	@Test
	public void secondLoginElsewhereSignsOutAndSigningInAgainReceives() throws Exception {
		startChat();
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
		// A second connection as 10001 itself counts as a login elsewhere, which sets
		// isAgainLogin.
		try (ChatPeer elsewhere = new ChatPeer(backend.chatPort(), "10001")) {
			waitFor(() -> Utils.isAgainLogin);
			signsOut(home, "您帐号在其它地方登录");
		}
		signIn("13800000001");
		// Signing in starts the service again, so it has to be created here as the system would.
		runChatService();
		dropReconnectsAndReceives();
	}

	@Test
	public void serverVisitMarksMyTabAndKickoutSignsOutForAnotherUsersChat() throws Exception {
		startChat();
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
		// The backend's visit command is what makes the my_new mark visible.
		assertEquals(View.GONE, home.findViewById(R.id.my_new).getVisibility());
		backend.command("visit 10001");
		waitFor(() -> home.findViewById(R.id.my_new).getVisibility() == View.VISIBLE);
		backend.command("kickout 10001 您已被请出");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		signsOut(home, "您已被请出");
		waitFor(() -> backend.command("visit 10001").endsWith("not online"));

		signIn("13800000002"); // 小李 (10002)
		runChatService();
		try (ChatPeer zhang = new ChatPeer(backend.chatPort(), "10003")) {
			// The frame is addressed to 10002 by hand, because say always addresses 10001.
			zhang.send("{\"type\":\"priv\",\"recv\":10002,\"msg_type\":0,\"data\":\"在吗\",\"lid\":\"1\"}");
			zhang.next("priv"); // the echo of his own
			// Polls 10002's unread count in the room with 10003.
			waitFor(() -> DBChatLstManager.getInstance().getChatRoomNewMsgTotal("10002_10003", 10002) == 1);
			Intent open = new Intent(app, ChatMsgActivity.class).putExtra(ChatMsgActivity.INTENT_MSG_ID_KEY, "10002_10003");
			ChatMsgActivity chat = Robolectric.buildActivity(ChatMsgActivity.class, open).setup().get();
			((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
			chat.findViewById(R.id.chat_send).performClick();
			assertTrue(zhang.next("priv").contains("\"data\":\"在的\""));
		}
	}

	/**
	 * The dialog's one button signs out, closes the screens, ends the chat service (which the system
	 * then destroys, so it hears the socket no more) and restarts the app by an alarm.
	 */
	private void signsOut(PiaoKeHomeActivity home, String text) {
		// The notice has only one button, because button_no is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.button_no).getVisibility());
		confirm(text);
		assertFalse(PiaoKeApplication.isLogin());
		assertTrue(home.isFinishing());
		// The service shows up only as a stopped-service intent, so the test destroys the
		// controller itself, as the system would.
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		chat.destroy();
		// After destroy, no receiver for the drop broadcast is registered any more.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(SocketConnectReceiver.INTERRUP_CONNECT)));
		// The next scheduled alarm's PendingIntent carries the intent that restarts the app at
		// MainActivity.
		PendingIntent restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation;
		assertEquals(MainActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void restartWithAStoredSignInSyncsWhatCameWhileClosed() throws Exception {
		startChat();
		SocketManager.getInstance(app).shutdown(); // the process ends
		chat.destroy();
		// Clears singletons and flags but keeps preferences and the database, including the stored
		// sign-in.
		newProcess();
		waitFor(() -> backend.command("visit 10001").endsWith("not online"));
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			say(peer, "一");
			peer.next("priv");
		}
		// Launching MainActivity with the stored sign-in starts the chat service, which
		// runChatService then creates.
		Robolectric.buildActivity(MainActivity.class).setup();
		runChatService();
		waitFor(() -> unread() == 1);
		assertEquals("\"一\"", MsgDetailDBManager.getInstance().getChatList(MID, 1).get(0).getMsg());
	}

	@Test
	public void notificationsSoundSixTimesThenAgainOnceAChatWasRead() throws Exception {
		startChat();
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			// Seven messages: the first six sound, and the seventh must not.
			for (int i = 1; i <= 7; i++) {
				say(peer, "第" + i);
				// Copies i to an effectively final local so the lambda can use it.
				int n = i;
				waitFor(() -> unread() == n);
				assertEquals("message " + i, i <= 6, notifications().getNotification(100).sound != null);
			}
			Intent open = new Intent(app, ChatMsgActivity.class).putExtra(ChatMsgActivity.INTENT_MSG_ID_KEY, MID);
			// Opening and closing the chat reads it, so the unread count goes back to zero, the
			// next message counts as 1, and the sound returns.
			Robolectric.buildActivity(ChatMsgActivity.class, open).setup().pause().stop().destroy();
			say(peer, "第8");
			waitFor(() -> unread() == 1);
			assertNotNull(notifications().getNotification(100).sound);
		}
	}

	@Test
	public void settingsSilenceNotificationsOrDropMessages() throws Exception {
		startChat();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each click turns one setting off: first vibration, then sound.
		setting.findViewById(R.id.vibrate_notify).performClick();
		setting.findViewById(R.id.voice_notify).performClick();
		try (ChatPeer peer = new ChatPeer(backend.chatPort(), "10002")) {
			say(peer, "一");
			waitFor(() -> unread() == 1);
			Notification quiet = notifications().getNotification(100);
			assertEquals(0, quiet.defaults & Notification.DEFAULT_VIBRATE);
			assertNull(quiet.sound);

			// Turns new-message notices off; cancelAll clears the earlier one so an empty list
			// shows that nothing new was posted.
			setting.findViewById(R.id.new_msg_notice).performClick();
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			say(peer, "二");
			waitFor(() -> unread() == 2);
			assertTrue(notifications().getAllNotifications().isEmpty());

			// not receiving: the message is dropped (the read receipt after it still gets through)
			setting.findViewById(R.id.no_msg_recieved).performClick();
			say(peer, "三");
			peer.send("{\"type\":\"read\",\"uid\":10002,\"recv\":10001}");
			// The receipt is sent after the third message, so once it has been applied the third
			// message has had its turn.
			waitFor(() -> DBChatLstManager.getInstance().getCacheEntity(MID, "10001").getIs_read() == 1);
			assertEquals(2, unread());
			assertEquals(2, MsgDetailDBManager.getInstance().getChatList(MID, 1).size());
		}
	}

	private static int unread() {
		// Unread total of MID for owner 10001.
		return DBChatLstManager.getInstance().getChatRoomNewMsgTotal(MID, 10001);
	}

	/** Answers the latest dialog, which asks this, with its left button. */
	private static void confirm(String question) {
		// Checks the question text before pressing, so a different dialog fails the test.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.msgTv)).getText().toString());
		dialog.findViewById(R.id.button_yes).performClick();
	}
}
