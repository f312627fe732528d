/*
 * Response entity that extends BaseEntity and carries the ad entries as a list, read through
 * getList.
 */
package com.welvivel.piaoke.views.viewpager.entity;

import com.welvivel.piaoke.BaseEntity;

import java.util.ArrayList;

/**
 * 首页轮播图接口的返回: list 为广告页
 */
public class AdvListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private ArrayList<AdvEntity> list;

	public ArrayList<AdvEntity> getList() {
		return list;
	}
}
