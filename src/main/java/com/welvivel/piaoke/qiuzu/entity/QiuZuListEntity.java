/*
 * Wraps a rent-wanted list response: BaseEntity's common fields plus the QiuZuEntity records.
 */
package com.welvivel.piaoke.qiuzu.entity;

import com.welvivel.piaoke.BaseEntity;

import java.util.ArrayList;

/**
 * 求租记录列表的返回
 */
public class QiuZuListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private ArrayList<QiuZuEntity> list;

	public ArrayList<QiuZuEntity> getList() {
		return list;
	}
}
