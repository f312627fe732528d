/*
 * Stores and looks up one chat friend row per conversation id in the friend table, through a
 * singleton created on first use. An insert is skipped when the id already has a row. A lookup
 * rebuilds a FriendEntity from columns 1 to 3. Each query method runs its database work under one
 * static lock and closes the helper when it finishes, so the next call reopens the database.
 */
package com.welvivel.piaoke.msg.dbhelper;

import android.database.Cursor;

import com.welvivel.piaoke.PiaoKeApplication;
import com.welvivel.piaoke.msg.entity.FriendEntity;

public class ChatFriendDBManager {
	private static final byte[] LOCK_OBJECT = new byte[0];
	private static ChatFriendDBManager instance = null;
	private ChatFriendDatabaseDBHelper dbHelper = null;

	private ChatFriendDBManager() {
		dbHelper = new ChatFriendDatabaseDBHelper(PiaoKeApplication.mContext);
	}

	public static ChatFriendDBManager getInstance() {
		if (instance == null) {
			instance = new ChatFriendDBManager();
		}
		return instance;
	}

	/**
	 * @Title: insertChatFriendToDb
	 */
	public void insertChatFriendToDb(FriendEntity friend, String fromuid) {
		if (friend == null || fromuid == null) {
			return;
		}

		synchronized (LOCK_OBJECT) {

			// checkIsChatFriend takes the same lock, and Java monitors are reentrant, so the
			// nested call does not block. The helper it closes is reopened by getWritableDatabase
			// just below.
			if (!checkIsChatFriend(fromuid)) {
				String sql = "INSERT INTO piaoke_chat_friend_table(mid, friend_uid, face_url, nickname) VALUES (?, ?, ?,?)";

				// The order matches the column list: mid, friend_uid stored as text, face_url,
				// nickname.
				Object[] objs = new Object[] {
						fromuid,
						String.valueOf(friend.getUid()), friend.getFace(),
						friend.getNickname() };

				dbHelper.getWritableDatabase().execSQL(sql, objs);

				dbHelper.close();
			}
		}
	}

	/**
	 * 判断是否是我的会话 true 是 false id不是
	 */
	public boolean checkIsChatFriend(String mid) {
		if (mid == null) {
			return false;
		}

		synchronized (LOCK_OBJECT) {
			int count = 0;
			String sql = "select * from piaoke_chat_friend_table where mid=?";
			String[] selectionArgs = new String[] { mid };

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,
					selectionArgs);
			if (cursor != null) {
				try {
					count = cursor.getCount();
					// mid is the primary key, so the count is 0 or 1.
					if (count >= 1) {
						return true;
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
					dbHelper.close();
				}
			}
			cursor.close();
			dbHelper.close();
			return false;
		}
	}

	/**
	 * 获取好友对象
	 * 
	 */
	public FriendEntity getFriendObj(String mid) {
		synchronized (LOCK_OBJECT) {
			if (mid == null) {
				return null;
			}
			FriendEntity friend = null;
			String sql = "select * from piaoke_chat_friend_table WHERE mid=?";
			String[] selectionArgs = new String[] { mid };
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql,
					selectionArgs);

			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						if (cursor.moveToFirst()) {
							friend = new FriendEntity();
							// Indexes follow the create order (mid, friend_uid, face_url,
							// nickname). The text "42" parses back to uid 42. A non-numeric value
							// lands in the empty catch, and the already created friend is returned
							// with its fields unset.
							friend.setUid(Integer.parseInt(cursor.getString(1)));
							friend.setFace(cursor.getString(2));
							friend.setNickname(cursor.getString(3));
						}
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
					dbHelper.close();
				}
			}

			cursor.close();
			dbHelper.close();
			return friend;
		}

	}
}
