/*
 * Checks the chat layer's rules with no server or UI: sorting by numeric time, paging and unread
 * totals in DBChatLstManager, routing of socket lines in SocketMsgFilter, the one-time copy of an
 * older message table at start, first-friend-wins in ChatFriendDBManager, and emoticon spans in
 * EmoticonManager. ChatTestCase.resetSingletons runs before and after every test, around the
 * singleton managers the tests use. The helpers conversation(), message() and friend() fill only
 * the fields the tests read.
 */
package com.welvivel.piaoke.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welvivel.piaoke.R;
import com.welvivel.piaoke.home.MainActivity;
import com.welvivel.piaoke.msg.dbhelper.ChatFriendDBManager;
import com.welvivel.piaoke.msg.dbhelper.ChatMsgDatabaseDBHelper;
import com.welvivel.piaoke.msg.dbhelper.DBChatLstManager;
import com.welvivel.piaoke.msg.dbhelper.MsgDetailDBManager;
import com.welvivel.piaoke.msg.entity.ChatMsgCompare;
import com.welvivel.piaoke.msg.entity.ConversaCompare;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.entity.FriendEntity;
import com.welvivel.piaoke.msg.receiver.ChatMsgPromptReceiver;
import com.welvivel.piaoke.msg.socket.SocketMsgFilter;
import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketHeartEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketLoginEntity;
import com.welvivel.piaoke.msg.tool.EmoticonManager;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void reset() throws Exception {
		ChatTestCase.resetSingletons();
	}

	/**
	 * lstTime and syncNetTime get the same time, so list order and server-time lookups agree
	 * unless a test overrides one, as the blank entry does.
	 */
	private static DBChatLstEntity conversation(String mid, int owner, String time, int unread) {
		DBChatLstEntity c = new DBChatLstEntity();
		c.setMid(mid);
		c.setOwnerUid(owner);
		c.setLstTime(time);
		c.setSyncNetTime(time);
		c.setNewMsgTotal(unread);
		return c;
	}

	private static DBChatMsgEntity message(String time) {
		DBChatMsgEntity m = new DBChatMsgEntity();
		m.setAdd_time(time);
		return m;
	}

	/**
	 * Compared as text, "30" would sort after "200" and "1000". Compared as numbers, the
	 * newest-first order is 1000, 200, 30 and the oldest-first order is 30, 200, 1000.
	 */
	@Test
	public void conversationsSortNewestFirstAndMessagesOldestFirstByNumericTime() {
		List<DBChatLstEntity> conversations = new ArrayList<>(Arrays.asList(conversation("a", 1, "200", 0),
				conversation("b", 1, "1000", 0), conversation("c", 1, "30", 0)));
		Collections.sort(conversations, new ConversaCompare());
		assertEquals("1000", conversations.get(0).getLstTime());
		assertEquals("30", conversations.get(2).getLstTime());

		ArrayList<DBChatMsgEntity> messages = new ArrayList<>(Arrays.asList(message("200"), message("1000"), message("30")));
		MsgDetailDBManager.getInstance().sortChatList(messages);
		assertEquals("30", messages.get(0).getAdd_time());
		assertEquals("1000", messages.get(2).getAdd_time());
		// a missing time is neither before nor after
		assertEquals(0, new ChatMsgCompare().compare(message(null), message("5")));
		assertEquals(0, new ConversaCompare().compare(conversation("a", 1, null, 0), conversation("b", 1, "5", 0)));
	}

	/**
	 * Owner 10001 gets 25 conversations at 1000 to 25000 with one unread each, plus one at 500
	 * with a blank syncNetTime and none unread. Owner 10002's entry at 99000 with 7 unread must
	 * not show up in 10001's results.
	 */
	@Test
	public void conversationListPagesTwentyNewestFirstAndTotalsAreTheOwners() {
		DBChatLstManager db = DBChatLstManager.getInstance();
		assertNull(db.getRecentChatLstTime(10001));
		for (int i = 1; i <= 25; i++) {
			db.insertDBLstEntity(conversation("10001_" + (20000 + i), 10001, String.valueOf(i * 1000), 1));
		}
		db.insertDBLstEntity(conversation("10002_10003", 10002, "99000", 7));
		DBChatLstEntity blank = conversation("10001_30000", 10001, "500", 0);
		blank.setSyncNetTime("");
		db.insertDBLstEntity(blank);

		// With no cursor, the first page is the 20 newest, 25000 down to 6000. With 6000 as the
		// cursor, the rest follow: 5000 down to 1000 and then 500, six in all.
		ArrayList<DBChatLstEntity> first = db.getCacheLst("10001", null);
		assertEquals(20, first.size());
		assertEquals("25000", first.get(0).getLstTime());
		assertEquals("6000", first.get(19).getLstTime());
		ArrayList<DBChatLstEntity> next = db.getCacheLst("10001", "6000");
		assertEquals(6, next.size());
		assertEquals("500", next.get(5).getLstTime());
		// Both lookups give 25000 for owner 10001, not 99000 from owner 10002.
		assertEquals("25000", db.getRecentChatLstTime(10001));
		assertEquals("25000", db.getChatServerTime(10001));
		// The total adds 1 for each of the 25 unread conversations and leaves out owner 10002's 7.
		// Clearing 10001_20025 brings it to 24.
		assertEquals(25, db.getChatRoomAllMsgTotal("10001"));

		db.updateNewMsgTotal("10001_20025", 10001);
		assertEquals(0, db.getChatRoomNewMsgTotal("10001_20025", 10001));
		assertEquals(24, db.getChatRoomAllMsgTotal("10001"));
	}

	@Test
	public void socketMsgFilterRoutesByType() {
		// With a handler, heart reaches the handler as what 100 and error is broadcast as
		// ERROR_MSG_PROMPT carrying its msg. An unknown type, non-JSON and a blank line are
		// dropped, and only login reaches the listener.
		List<Integer> handled = new ArrayList<>();
		List<BaseSocketEntity> received = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handled.add(msg.what);
			}
		};
		SocketMsgFilter filter = new SocketMsgFilter(handler, (entity, content) -> received.add(entity));
		filter.filterMsg("{\"type\":\"heart\"}");
		filter.filterMsg("{\"type\":\"error\",\"msg\":\"对方不存在\"}");
		filter.filterMsg("{\"type\":\"nothing\"}");
		filter.filterMsg("no json");
		filter.filterMsg(" ");
		filter.filterMsg("{\"type\":\"login\",\"uid\":10001}");
		// Posted handler messages run only when the main looper idles, so handled is read after
		// this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(100), handled);
		assertEquals(1, received.size());
		assertTrue(received.get(0) instanceof SocketLoginEntity);
		List<android.content.Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(ChatMsgPromptReceiver.ERROR_MSG_PROMPT, sent.get(sent.size() - 1).getAction());
		assertEquals("对方不存在", sent.get(sent.size() - 1).getStringExtra(ChatMsgPromptReceiver.INTENT_ERROR_MSG_KEY));

		// without a handler (the sync) the listener gets everything it can parse, at once
		filter = new SocketMsgFilter(null, (entity, content) -> received.add(entity));
		filter.filterMsg("{\"type\":\"heart\"}");
		filter.filterMsg("{\"type\":\"error\"}");
		// The count goes from 1 to 2 because the heart entry is added after the earlier login
		// entry and the error line without a msg is not.
		assertEquals(2, received.size());
		assertTrue(received.get(1) instanceof SocketHeartEntity);
	}

	@Test
	public void startCopiesTheOldMessageTableOnce() {
		// Starting MainActivity copies the old row into the current store and marks it read. The
		// second oldTable call issues a plain CREATE TABLE, which fails if the table exists, so
		// the first start must have removed the old table. The copy still holds one message
		// afterwards.
		oldTable("7");
		Robolectric.buildActivity(MainActivity.class).setup();
		ArrayList<DBChatMsgEntity> copied = MsgDetailDBManager.getInstance().getChatList("10001_10002", 1);
		assertEquals(1, copied.size());
		assertEquals("7", copied.get(0).getLid());
		assertEquals("\"旧\"", copied.get(0).getMsg());
		assertEquals(MsgDetailDBManager.ALREADY_READ, copied.get(0).getReadState());

		oldTable("8");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, MsgDetailDBManager.getInstance().getChatList("10001_10002", 1).size());
	}

	/** The table of the old version, with one message. */
	private void oldTable(String lid) {
		// Opens the chat database directly, creates DB_CHAT_TABLE with the old columns and one row
		// for 10001_10002, and binds the lid as a parameter.
		SQLiteDatabase db = new ChatMsgDatabaseDBHelper(app).getWritableDatabase();
		db.execSQL("CREATE TABLE " + ChatMsgDatabaseDBHelper.DB_CHAT_TABLE + " (mid TEXT, send_uid TEXT, msg TEXT,"
				+ " add_time TEXT, type integer, distance TEXT, send_state integer, is_read integer, lid TEXT)");
		db.execSQL("INSERT INTO " + ChatMsgDatabaseDBHelper.DB_CHAT_TABLE
				+ " VALUES ('10001_10002', '10002', '\"旧\"', '1000', 0, '', 2, 1, ?)", new Object[] { lid });
		db.close();
	}

	@Test
	public void chatFriendKeepsTheFirstFriendOfAConversation() {
		ChatFriendDBManager friends = ChatFriendDBManager.getInstance();
		// A second friend under the same conversation leaves the first (10002, 小李) in place, and
		// an insert with a null conversation id adds nothing a lookup finds, so 10001_10003 has no
		// friend.
		friends.insertChatFriendToDb(friend(10002, "小李"), "10001_10002");
		friends.insertChatFriendToDb(friend(10003, "小张"), "10001_10002");
		friends.insertChatFriendToDb(friend(10003, "小张"), null);
		assertTrue(friends.checkIsChatFriend("10001_10002"));
		assertFalse(friends.checkIsChatFriend("10001_10003"));
		assertFalse(friends.checkIsChatFriend(null));
		FriendEntity stored = friends.getFriendObj("10001_10002");
		assertEquals(10002, stored.getUid());
		assertEquals("小李", stored.getNickname());
		assertNull(friends.getFriendObj("10001_10003"));
	}

	private static FriendEntity friend(int uid, String nickname) {
		FriendEntity f = new FriendEntity();
		f.setUid(uid);
		f.setNickname(nickname);
		return f;
	}

	@Test
	public void convertMsgDrawsOnlyKnownEmoticons() {
		// [微笑] spans 0 to 4 and [OK] spans 9 to 13, while the unknown [未知] at 5 to 9 gets no span.
		// The text itself is unchanged, and a blank message converts to an empty string.
		Spanned text = (Spanned) EmoticonManager.getInstance(app).convertMsg("[微笑]好[未知][OK]");
		assertEquals("[微笑]好[未知][OK]", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(4, text.getSpanEnd(spans[0]));
		assertEquals(9, text.getSpanStart(spans[1]));
		assertEquals(13, text.getSpanEnd(spans[1]));
		assertEquals(R.drawable.f_static_089, shadowOf(spans[1].getDrawable()).getCreatedFromResId());
		assertEquals("", EmoticonManager.getInstance(app).convertMsg(" ").toString());
	}
}
