/*
 * Adds to QiuZuEntity a flag plus add_time, desc, estate_id, lat and lng. Each is a String with a
 * getter and no setter. flag decides which kind of home-list row the object is.
 */
package com.welvivel.piaoke.views.viewpager.entity;

import com.welvivel.piaoke.qiuzu.entity.QiuZuEntity;

/**
 * 首页列表的一条: flag "1" 为小区, "2" 为求租记录(打开求租详情, 所以是 QiuZuEntity)
 */
public class ProductEntity extends QiuZuEntity {

	private static final long serialVersionUID = 1L;

	private String flag;
	private String add_time;
	private String desc;
	private String estate_id;
	private String lat;
	private String lng;

	public String getFlag() {
		return flag;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getDesc() {
		return desc;
	}

	public String getEstate_id() {
		return estate_id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
