/*
 * Opens the chat friend SQLite database and creates its single table, keyed by conversation id,
 * that holds the friend's uid, face url and nickname as text.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 存储一些与聊天相关的信息，内容尽量少
 * 
 */
public class ChatFriendDatabaseDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "piaoke_chat_friend_db";

	public static final String DB_CHAT_FRIEND_TABLE = "piaoke_chat_friend_table";

	public static final int DB_VERSION = 1;

	public ChatFriendDatabaseDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_CHAT_FRIEND_TABLE
				+ " (mid TEXT primary key,  friend_uid TEXT, face_url TEXT, nickname TEXT"
				+ ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns the IF NOT EXISTS create, so an existing table keeps its old
		// columns.
		onCreate(db);
	}

}
