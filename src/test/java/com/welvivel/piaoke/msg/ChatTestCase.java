package com.welvivel.piaoke.msg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.CookieHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import com.welvivel.piaoke.ActivityStackManager;
import com.welvivel.piaoke.BackendTestCase;
import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.PiaoKeHomeActivity;
import com.welvivel.piaoke.msg.dbhelper.ChatFriendDBManager;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.service.ChatService;
import com.welvivel.piaoke.msg.tool.EmoticonManager;
import com.welvivel.piaoke.msg.tool.Utils;

/**
 * The chat with a fresh backend each test; the app's singletons and socket flags are reset around every test
 * (they would keep the context and state of the test that made them).
 */
public abstract class ChatTestCase extends BackendTestCase {
	protected static final String MID = "10001_10002";
	protected Application app;
	protected ChatService service;
	protected ServiceController<ChatService> chat;

	@Before
	public void resetChat() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend.stop();
		startBackend();
		resetSingletons();
	}

	@After
	public void closeChat() throws Exception {
		SocketManager socket = (SocketManager) staticField(SocketManager.class, "instance").get(null);
		if (socket != null) {
			socket.shutdown();
		}
		resetSingletons();
	}

	static void resetSingletons() throws Exception {
		PiaoKeApplication.removeAllCookie();
		newProcess();
	}

	/** What a new process of the app starts without: its singletons, socket flags and HTTP client state (preferences and database stay). */
	static void newProcess() throws Exception {
		CookieHandler.setDefault(null);
		for (Class<?> c : new Class<?>[] { SocketManager.class, MsgDetailDBManager.class, DBChatLstManager.class,
				ChatFriendDBManager.class, EmoticonManager.class, ActivityStackManager.class }) {
			staticField(c, "instance").set(null, null);
		}
		Utils.isSocketLogin = Utils.isSocketConnected = Utils.isAgainLogin = Utils.isShowNewVistor = false;
		PiaoKeApplication.currChatMid = null;
	}

	private static Field staticField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}


	/** Signs 小王 (10001) in and runs the ChatService that sign-in starts until its socket is logged in. */
	protected void startChat() throws Exception {
		signIn("13800000001");
		runChatService();
	}

	/** Creates the ChatService that the app started last, as the system does, and waits for its socket's login. */
	protected void runChatService() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		chat = Robolectric.buildService(ChatService.class, started).create();
		service = chat.get();
		waitConnected();
	}

	/** Logged in on the socket, and the sync that each connect runs is over. */
	protected void waitConnected() throws Exception {
		Field syncing = ChatService.class.getDeclaredField("isLoadSyncData");
		syncing.setAccessible(true);
		waitFor(() -> {
			try {
				return Utils.isSocketLogin && !syncing.getBoolean(service);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	protected static void say(ChatPeer peer, String text) {
		peer.send("{\"type\":\"priv\",\"recv\":10001,\"msg_type\":0,\"data\":\"" + text + "\",\"lid\":\"1\"}");
	}

	/** The home on its 消息 tab. */
	protected PiaoKeHomeActivity openMsgTab() throws Exception {
		PiaoKeHomeActivity home = Robolectric.buildActivity(PiaoKeHomeActivity.class).setup().get();
		home.findViewById(R.id.tab_msg).performClick();
		waitFor(() -> home.findViewById(R.id.mConversationMsgLst) != null);
		return home;
	}

	protected static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The text of view id in the list's row (header row not counted). */
	protected static String row(ListView list, int row, int id) {
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	protected ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
