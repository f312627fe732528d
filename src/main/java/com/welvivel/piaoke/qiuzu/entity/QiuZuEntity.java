/*
 * Holds one rent-wanted post as received from the server, with every field a string and readable
 * only through getters. Instances are Serializable so they can travel in Intent extras.
 * VideoPlayerActivity and WebViewActivity read one under the "QIUZHU_ENTITY" key and open its url.
 */
package com.welvivel.piaoke.qiuzu.entity;

import java.io.Serializable;

/**
 * 求租记录 (服务器的 JSON 键即字段名)
 */
public class QiuZuEntity implements Serializable {

	/**
	 * A fixed version id keeps instances passed between screens readable while the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 编号 */
	private String id;
	/** 发布者 uid */
	private String uid;
	/** 发布者昵称 */
	private String uname;
	/** 发布者头像 */
	private String face;
	/** 小区图片 */
	private String img;
	/** 视频地址 */
	private String url;
	/** 电话 */
	private String phone;
	/** 小区名 */
	private String estate_name;
	/** 户型 */
	private String house_style;
	/** 月租, "0" 为面议 */
	private String monthly_price;
	/** 可入住日期 */
	private String end_time;
	/** 性别 */
	private String sex;
	/** 生日 yyyy-MM-dd */
	private String birthday;
	/** 电, "1" 为有 */
	private String light;
	/** 电视 */
	private String tv;
	/** 燃气 */
	private String gas;
	/** 水 */
	private String water;
	/** 网络 */
	private String netword;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getFace() {
		return face;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getPhone() {
		return phone;
	}

	public String getEstate_name() {
		return estate_name;
	}

	public String getHouse_style() {
		return house_style;
	}

	/**
	 * Returned as the raw string, so a caller that shows the price must handle the "0" case
	 * itself.
	 */
	public String getMonthly_price() {
		return monthly_price;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * BirthDayPickDialog accepts the same year-month-day shape, so this value can seed that
	 * dialog.
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * The utility flags are returned as strings, not booleans, so callers compare text values.
	 */
	public String getLight() {
		return light;
	}

	public String getTv() {
		return tv;
	}

	public String getGas() {
		return gas;
	}

	public String getWater() {
		return water;
	}

	public String getNetword() {
		return netword;
	}
}
