/*
 * Orders DBChatMsgEntity items by add_time read as a long, oldest first.
 */
package com.welvivel.piaoke.msg.entity;

import java.util.Comparator;

/**
 * 聊天消息时间排序
 *
 */
public class ChatMsgCompare implements Comparator<DBChatMsgEntity> {

	@Override
	public int compare(DBChatMsgEntity lhs, DBChatMsgEntity rhs) {
		// A null time on either side yields 0, so the pair counts as equal; e.g. "100" vs "200"
		// returns -1.
		if (lhs.getAdd_time()!=null&&rhs.getAdd_time()!=null&&Long.parseLong(lhs.getAdd_time()) > Long.parseLong(rhs.getAdd_time())) {
			return 1;
		} else if (lhs.getAdd_time()!=null&&rhs.getAdd_time()!=null&&Long.parseLong(lhs.getAdd_time()) < Long.parseLong(rhs.getAdd_time())) {
			return -1;
		}
		return 0;
	}

}
