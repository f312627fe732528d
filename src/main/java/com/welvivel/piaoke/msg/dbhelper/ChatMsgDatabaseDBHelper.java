/*
 * Opens the chat message database and creates the message detail table. Each message gets one
 * autoincrement row with its conversation id, sender, text, time, type, distance, send state, read
 * flag, link id and three spare text columns.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatMsgDatabaseDBHelper extends SQLiteOpenHelper {

	// /////////////////////聊天记录相关////////////////////////////
	public static final String DB_MSG_DETAIL_TABLE = "piaoke_msg_detail_table";
	public static final String DB_NAME = "piaoke_chat_msg_list_db";
	public static final int DB_VERSION = 3;

	/**
	 * Name of the older message table, which this helper never creates; CopyChatMsgManager copies
	 * its rows into the detail table and then drops it.
	 */
	public static final String DB_CHAT_TABLE = "piaoke_chat_msg_list_table";

	public ChatMsgDatabaseDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_MSG_DETAIL_TABLE
				+ " (msg_detail_id integer primary key AUTOINCREMENT,  mid TEXT, send_uid TEXT, msg TEXT, add_time TEXT, type integer, distance TEXT"
				+ ", send_state integer, is_read integer , lid TEXT,extend_field_one TEXT ,extend_field_two TEXT,extend_field_three TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade reruns only the IF NOT EXISTS create, so existing tables keep their columns.
		onCreate(db);
	}

}
