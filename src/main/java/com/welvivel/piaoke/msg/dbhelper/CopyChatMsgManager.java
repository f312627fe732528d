/*
 * Moves messages from the older list table into the message detail table of the same database. The
 * constructor opens the helper and logs whether the detail table exists. copyOldChatMsgData checks
 * a preference flag and whether the old table exists. If both allow it, one INSERT ... SELECT
 * copies the shared columns and the old table is dropped.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.jack.utils.SharedPreferenceTool;
import com.jack.utils.Trace;
import com.welvivel.piaoke.PiaoKeApplication;

public class CopyChatMsgManager {

	private static final byte[] LOCK_OBJECT = new byte[0];

	private ChatMsgDatabaseDBHelper chatMsgHelper = null;

	public CopyChatMsgManager() {
		chatMsgHelper = new ChatMsgDatabaseDBHelper(PiaoKeApplication.mContext);
		Trace.d("new talbe is:"
				+ tabIsExist(ChatMsgDatabaseDBHelper.DB_MSG_DETAIL_TABLE,
						chatMsgHelper));
	}

	/**
	 * 复制旧版消息数据
	 */
	public boolean copyOldChatMsgData() {
		// The preference defaults to false, so the copy is decided by whether the old table
		// exists. Once the table is dropped, later calls take the false branch.
		boolean isReadOldDataOver = SharedPreferenceTool.getInstance()
				.getBoolean("PIAOKE_OVER_MSG_DETAIL", false);

		// Ends true only when the copy and drop ran. It becomes false when the flag is set or the
		// old table is absent.
		boolean complate = true;
		if (!isReadOldDataOver
				&& tabIsExist(ChatMsgDatabaseDBHelper.DB_CHAT_TABLE,
						chatMsgHelper)) {
			Trace.d("存在旧数据表");
			// msg_detail_id is left out, so the detail table assigns fresh autoincrement ids. The
			// three extend columns stay null.
			String sql = "insert into "
					+ ChatMsgDatabaseDBHelper.DB_MSG_DETAIL_TABLE
					+ " (mid,send_uid,msg,add_time,type,distance,send_state,is_read,lid )"
					+ " select mid,send_uid,msg,add_time,type,distance,send_state,is_read,lid "
					+ " from " + ChatMsgDatabaseDBHelper.DB_CHAT_TABLE;

			chatMsgHelper.getWritableDatabase().execSQL(sql);
			chatMsgHelper.close();
			Trace.d("复制成功！");
			delTable(chatMsgHelper, ChatMsgDatabaseDBHelper.DB_CHAT_TABLE);
		} else {
			complate = false;
		}

		return complate;
	}

	/**
	 * @Title: tabIsExist
	 */
	private boolean tabIsExist(String tabName, SQLiteOpenHelper tempDbHelper) {

		synchronized (LOCK_OBJECT) {

			boolean result = false;
			if (tabName == null) {
				return false;
			}

			// Counts sqlite_master rows of type table with the trimmed name; a count of 1 means
			// the table exists.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ tabName.trim() + "' ";
			Cursor cursor = tempDbHelper.getReadableDatabase().rawQuery(sql,
					null);

			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						int count = cursor.getInt(0);
						if (count > 0) {
							result = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
					tempDbHelper.close();
				}
			}
			cursor.close();
			tempDbHelper.close();
			return result;
		}
	}

	/**
	 * @Title: delTable
	 */
	private void delTable(SQLiteOpenHelper tempHelper, String tableName) {

		// There is no IF EXISTS, so this runs only after tabIsExist has found the table.
		String sql = "drop table " + tableName;
		tempHelper.getWritableDatabase().execSQL(sql);
		tempHelper.close();
	}
}
