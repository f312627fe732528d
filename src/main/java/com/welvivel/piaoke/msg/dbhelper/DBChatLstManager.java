/*
 * Stores the conversation list in SQLite through one lazily created instance. The insert replaces
 * a conversation's row, row queries build entities through query, aggregate and single-value
 * queries return text through queryString, and field changes go through update. Paging works by
 * passing the last time of one page as lastTime for the next. Numeric casts keep that order right
 * even though the times are stored as text.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.database.Cursor;

import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.entity.DBChatLstEntity;

import java.util.ArrayList;

/**
 * Access layer for piaoke_chatroom_list_table: one row per conversation (chat_mid) of its owner.
 * The times are text holding milliseconds and are compared as numbers. Like MsgDetailDBManager,
 * every statement runs inside the static LOCK_OBJECT and closes the helper afterwards.
 */
public class DBChatLstManager {

	private DBChatLstHelper dbHelper = null;

	/**
	 * An empty array used only as the monitor, shared by every call that touches the database.
	 */
	private static final byte[] LOCK_OBJECT = new byte[0];

	private static DBChatLstManager instance = null;

	/**
	 * 会话列表分页数据量
	 */
	public static final int CHAT_LST_PAGE_NUM = 20;

	private static final String TABLE = DBChatLstHelper.DB_CHAT_TABLE;

	private DBChatLstManager() {
		dbHelper = new DBChatLstHelper(PiaoKeApplication.mContext);
	}

	public static DBChatLstManager getInstance() {
		// Created on first use from PiaoKeApplication.mContext, so that context must be set before
		// the first call.
		if (instance == null) {
			instance = new DBChatLstManager();
		}
		return instance;
	}

	/** 保存会话(已有同一 chat_mid 的行时替换它) */
	public void insertDBLstEntity(DBChatLstEntity entity) {
		// A conversation without a chat_mid is dropped without notice, since that column
		// identifies the row to replace.
		if (entity == null || entity.getMid() == null) {
			return;
		}
		synchronized (LOCK_OBJECT) {
			String sql = "INSERT OR REPLACE INTO " + TABLE + "(" + DBChatLstField.CHAT_MID + ", "
					+ DBChatLstField.OWNER_UID + ", " + DBChatLstField.SEND_UID + ", " + DBChatLstField.MSG_CONTENT + ", "
					+ DBChatLstField.CHAT_TYPE + ", " + DBChatLstField.LST_TIEM + ", " + DBChatLstField.SYNC_SERVER_TIME + ", "
					+ DBChatLstField.IS_READ + ", " + DBChatLstField.MSG_TYPE + ", " + DBChatLstField.SEND_STATE + ", "
					+ DBChatLstField.NEW_MSG_TOTAL + ", " + DBChatLstField.FACE + ", " + DBChatLstField.NICKANME + ", "
					+ DBChatLstField.DISTANCE + ", " + DBChatLstField.AGE + ", " + DBChatLstField.SEX + ", "
					+ DBChatLstField.HGIGHT + ", " + DBChatLstField.GOOD
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// The argument order must match the column list above one for one; adding a column
			// means adding it in both places plus one more '?'.
			Object[] bindArgs = new Object[] { entity.getMid(), entity.getOwnerUid(), entity.getSendUid(),
					entity.getMsg(), entity.getChatType(), entity.getLstTime(), entity.getSyncNetTime(),
					entity.getIs_read(), entity.getMsgType(), entity.getSendState(), entity.getNewMsgTotal(),
					entity.getFace(), entity.getNickname(), entity.getDistance(), entity.getAge(), entity.getSex(),
					entity.getHeight(), entity.getGood() };
			// Every value is bound rather than pasted into the SQL, so message text containing
			// quotes cannot break the statement.
			dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
			dbHelper.close();
		}
	}

	/** 会话, 没有时为 null */
	public DBChatLstEntity getCacheEntity(String chatMid, String ownerUid) {
		ArrayList<DBChatLstEntity> list = query("select * from " + TABLE + " where " + DBChatLstField.CHAT_MID
				+ "=? and " + DBChatLstField.OWNER_UID + "=?", new String[] { chatMid, ownerUid });
		// When more than one row matches, only the first row returned is used.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 一页会话: last_time 早于 lastTime 的(lastTime 为空时从最新的开始), 新的在前
	 */
	public ArrayList<DBChatLstEntity> getCacheLst(String ownerUid, String lastTime) {
		// Times are stored as text, so they are cast to integers; compared as text, '9' would sort
		// after '10'.
		String time = "cast(" + DBChatLstField.LST_TIEM + " as integer)";
		String sql = "select * from " + TABLE + " where " + DBChatLstField.OWNER_UID + "=?";
		String[] args = new String[] { ownerUid };
		// A null or blank lastTime starts at the newest conversation. Otherwise the trimmed value
		// bounds the page: e.g. 1500 returns up to 20 rows with times below 1500, newest first.
		if (lastTime != null && lastTime.trim().length() > 0) {
			sql += " and " + time + " < cast(? as integer)";
			args = new String[] { ownerUid, lastTime.trim() };
		}
		return query(sql + " order by " + time + " desc limit " + CHAT_LST_PAGE_NUM, args);
	}

	/** 最近一次聊天的时间, 没有会话时为 null */
	public String getRecentChatLstTime(int ownerUid) {
		// max over no rows still yields one row holding NULL, which queryString returns as null.
		return queryString("select max(cast(" + DBChatLstField.LST_TIEM + " as integer)) from " + TABLE
				+ " where " + DBChatLstField.OWNER_UID + "=?", ownerUid);
	}

	/** 已同步到的服务器时间, 没有时为 null */
	public String getChatServerTime(int ownerUid) {
		// Empty sync times are left out, so a user whose rows all lack one gets null instead of
		// the 0 that cast('' as integer) would give.
		return queryString("select max(cast(" + DBChatLstField.SYNC_SERVER_TIME + " as integer)) from " + TABLE
				+ " where " + DBChatLstField.OWNER_UID + "=? and " + DBChatLstField.SYNC_SERVER_TIME + "<>''", ownerUid);
	}

	/** 会话的新消息条数 */
	public int getChatRoomNewMsgTotal(String chatMid, int ownerUid) {
		// No matching row gives null, which toInt turns into 0.
		return toInt(queryString("select " + DBChatLstField.NEW_MSG_TOTAL + " from " + TABLE + " where "
				+ DBChatLstField.CHAT_MID + "=? and " + DBChatLstField.OWNER_UID + "=?", chatMid, ownerUid));
	}

	/** 所有会话的新消息条数 */
	public int getChatRoomAllMsgTotal(String ownerUid) {
		// sum over no rows is NULL, so a user without conversations gets 0.
		return toInt(queryString("select sum(" + DBChatLstField.NEW_MSG_TOTAL + ") from " + TABLE + " where "
				+ DBChatLstField.OWNER_UID + "=?", ownerUid));
	}

	/** 会话已读: 新消息条数清零 */
	public void updateNewMsgTotal(String chatMid, int ownerUid) {
		update(DBChatLstField.NEW_MSG_TOTAL + "=0", null, chatMid, ownerUid);
	}

	/** 对方已读了我的消息 */
	public void updateReadState(String chatMid, String ownerUid) {
		update(DBChatLstField.IS_READ + "=1", null, chatMid, ownerUid);
	}

	/** 最后一条消息发送成功 */
	public void updateSendingChangeSuccState(String chatMid, String ownerUid) {
		update(DBChatLstField.SEND_STATE + "=" + MsgDetailDBManager.SEND_SUCC, null, chatMid, ownerUid);
	}

	/** 服务器返回的时间 */
	public void updateChatServerTime(String time, String chatMid, String ownerUid) {
		update(DBChatLstField.SYNC_SERVER_TIME + "=?", time, chatMid, ownerUid);
	}

	/** 删除会话 */
	public void delCacheLstDB(String chatMid, int ownerUid) {
		synchronized (LOCK_OBJECT) {
			dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE " + DBChatLstField.CHAT_MID
					+ "=? and " + DBChatLstField.OWNER_UID + "=?", new Object[] { chatMid, ownerUid });
			dbHelper.close();
		}
	}

	/** UPDATE the row (chat_mid, owner_uid) with set; value binds set's one "?" when not null. */
	private void update(String set, String value, String chatMid, Object ownerUid) {
		synchronized (LOCK_OBJECT) {
			String sql = "UPDATE " + TABLE + " set " + set + " WHERE " + DBChatLstField.CHAT_MID + "=? and "
					+ DBChatLstField.OWNER_UID + "=?";
			// The value binds first because set's '?' comes before the WHERE placeholders in the
			// statement.
			Object[] bindArgs = value == null ? new Object[] { chatMid, ownerUid }
					: new Object[] { value, chatMid, ownerUid };
			dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
			dbHelper.close();
		}
	}

	/** The first column of the first row as text, null when there is none. */
	private String queryString(String sql, Object... args) {
		// rawQuery takes only strings, so an int uid becomes its decimal text, e.g. 42 becomes
		// "42".
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(args[i]);
		}
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
	}

	private int toInt(String value) {
		// Expects the column to hold digits; null means no row or an empty aggregate and reads as
		// 0.
		return value == null ? 0 : Integer.parseInt(value);
	}

	private ArrayList<DBChatLstEntity> query(String sql, String[] args) {
		ArrayList<DBChatLstEntity> list = new ArrayList<DBChatLstEntity>();
		synchronized (LOCK_OBJECT) {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
			try {
				while (cursor.moveToNext()) {
					DBChatLstEntity entity = new DBChatLstEntity();
					// Columns are looked up by name, so their order in the table does not matter.
					entity.setMid(cursor.getString(cursor.getColumnIndex(DBChatLstField.CHAT_MID)));
					entity.setOwnerUid(cursor.getInt(cursor.getColumnIndex(DBChatLstField.OWNER_UID)));
					entity.setSendUid(cursor.getInt(cursor.getColumnIndex(DBChatLstField.SEND_UID)));
					entity.setMsg(cursor.getString(cursor.getColumnIndex(DBChatLstField.MSG_CONTENT)));
					entity.setChatType(cursor.getInt(cursor.getColumnIndex(DBChatLstField.CHAT_TYPE)));
					entity.setLstTime(cursor.getString(cursor.getColumnIndex(DBChatLstField.LST_TIEM)));
					entity.setSyncNetTime(cursor.getString(cursor.getColumnIndex(DBChatLstField.SYNC_SERVER_TIME)));
					entity.setIs_read(cursor.getInt(cursor.getColumnIndex(DBChatLstField.IS_READ)));
					entity.setMsgType(cursor.getInt(cursor.getColumnIndex(DBChatLstField.MSG_TYPE)));
					entity.setSendState(cursor.getInt(cursor.getColumnIndex(DBChatLstField.SEND_STATE)));
					entity.setNewMsgTotal(cursor.getInt(cursor.getColumnIndex(DBChatLstField.NEW_MSG_TOTAL)));
					entity.setFace(cursor.getString(cursor.getColumnIndex(DBChatLstField.FACE)));
					entity.setNickname(cursor.getString(cursor.getColumnIndex(DBChatLstField.NICKANME)));
					entity.setDistance(cursor.getString(cursor.getColumnIndex(DBChatLstField.DISTANCE)));
					entity.setAge(cursor.getString(cursor.getColumnIndex(DBChatLstField.AGE)));
					entity.setSex(cursor.getString(cursor.getColumnIndex(DBChatLstField.SEX)));
					entity.setHeight(cursor.getString(cursor.getColumnIndex(DBChatLstField.HGIGHT)));
					entity.setGood(cursor.getString(cursor.getColumnIndex(DBChatLstField.GOOD)));
					list.add(entity);
				}
			} finally {
				cursor.close();
				dbHelper.close();
			}
		}
		return list;
	}
}
