/*
 * Opens the chat list database and creates its table, keyed by chat_mid. uid, type, state and
 * count columns are integers; message, time and profile columns are text. A compound index is
 * added over chat_mid, owner_uid, last_time and server_time, in that order.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBChatLstHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "piaoke_chatroom_list";
	public static final String DB_CHAT_TABLE = "piaoke_chatroom_list_table";
	public static final String DB_INDEX_NAME = "piaoke_chat_index_name";
	public static final int DB_VERSION = 1;

	public DBChatLstHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ DB_CHAT_TABLE
				+ " ("
				+ DBChatLstField.CHAT_MID
				+ " TEXT primary key, "
				+ DBChatLstField.OWNER_UID
				+ " integer, "
				+ DBChatLstField.SEND_UID
				+ " integer, "
				+ DBChatLstField.MSG_CONTENT
				+ " TEXT, "
				+ DBChatLstField.CHAT_TYPE
				+ " integer, "
				+ DBChatLstField.LST_TIEM
				+ " TEXT, "
				+ DBChatLstField.SYNC_SERVER_TIME
				+ " TEXT, "
				+ DBChatLstField.IS_READ
				+ " integer, "
				+ DBChatLstField.MSG_TYPE
				+ " integer, "
				+ DBChatLstField.SEND_STATE
				+ " integer, "
				+ DBChatLstField.NEW_MSG_TOTAL
				+ " integer, "
				+ DBChatLstField.FACE
				+ " TEXT, "
				+ DBChatLstField.NICKANME
				+ " TEXT, "
				+ DBChatLstField.DISTANCE
				+ " TEXT, "
				+ DBChatLstField.AGE
				+ " TEXT, "
				+ DBChatLstField.SEX
				+ " TEXT, "
				+ DBChatLstField.HGIGHT
				+ " TEXT, "
				+ DBChatLstField.GOOD
				+ " TEXT, "
				+ DBChatLstField.ONE_EXTEND_FILED
				+ " TEXT, "
				+ DBChatLstField.TWO_EXTEND_FILED
				+ " TEXT)";
		db.execSQL(sql);
		// SQLite can use this index only through a leading prefix of its columns. A query that
		// filters on owner_uid or the times without chat_mid cannot narrow by it, and chat_mid
		// alone already has the primary key index.
		String indexSql = "create index if not exists " + DB_INDEX_NAME
				+ " on " + DB_CHAT_TABLE + "(" + DBChatLstField.CHAT_MID + ","
				+ DBChatLstField.OWNER_UID + "," + DBChatLstField.LST_TIEM + ","
				+ DBChatLstField.SYNC_SERVER_TIME + ")";
		db.execSQL(indexSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade reruns both IF NOT EXISTS statements, so raising the version adds no column
		// or index change to an existing table.
		onCreate(db);
	}
}
