/*
 * Wraps a comment-list response: BaseEntity's common fields plus a list whose element type is the
 * one QiuZuPinglunListAdapter.setEntities accepts.
 */
package com.welvivel.piaoke.qiuzu;

import com.welvivel.piaoke.BaseEntity;

import java.util.ArrayList;

/**
 * 评论列表的返回
 */
public class QiuZuReplyListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private ArrayList<QiuZuReplyItemEntity> list;

	public ArrayList<QiuZuReplyItemEntity> getList() {
		return list;
	}
}
