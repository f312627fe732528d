/*
 * Orders DBChatLstEntity items by lstTime read as a long, newest first.
 */
package com.welvivel.piaoke.msg.entity;

import java.util.Comparator;

/**
 * 会话列表时间排序
 *
 */
public class ConversaCompare implements Comparator<DBChatLstEntity> {

	@Override
	public int compare(DBChatLstEntity lhs, DBChatLstEntity rhs) {
		int val = 0;
		// Null times compare equal; e.g. "200" vs "100" gives -1, so the "200" row sorts ahead.
		if (lhs.getLstTime()!=null&&rhs.getLstTime()!=null) {
			if(Long.parseLong(lhs.getLstTime()) > Long.parseLong(rhs.getLstTime())) {
				val = -1;
			} else if (Long.parseLong(lhs.getLstTime()) < Long.parseLong(rhs.getLstTime())) {
				val = 1;
			}
		}
		return val;
	}

}
