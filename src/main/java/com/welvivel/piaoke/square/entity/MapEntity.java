/*
 * Describes one point on the map (a district, a station or a housing estate) with the fields the
 * server sends. It adds three fields the client fills in itself: commute time, company mode and
 * pressed state. Setters exist only for id, name, coordinates, grade and those client fields; the
 * other fields are read-only once parsed. It is Serializable so a point can be passed in Intent
 * extras, as XiaoQuDetailActivity and ZhuanYongJingActivity do.
 */
package com.welvivel.piaoke.square.entity;

import java.io.Serializable;

/**
 * 小区(或地图上的一个点: 区域、地铁站): 服务器给的字段, 加上客户端自己记的通勤时间、是否公司模式、是否点过
 */
public class MapEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Latitude and longitude stay strings, so any arithmetic on them has to parse them first.
	 */
	private String lat;
	private String lng;
	/** "1","2": 区域, 显示全名; "3": 小区 */
	private String grade;
	private String avgprice;
	private String workmate;
	private String pic;
	private String qu;
	private String town;
	private String address;
	/**
	 * Commute time is stored as text and written by the client through setDistance_time.
	 */
	private String distance_time;
	/**
	 * Both flags are primitives, so they read as false until a setter changes them.
	 */
	private boolean is_company;
	private boolean is_press;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getAvgprice() {
		return avgprice;
	}

	public String getWorkmate() {
		return workmate;
	}

	public String getPic() {
		return pic;
	}

	public String getQu() {
		return qu;
	}

	public String getTown() {
		return town;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance_time() {
		return distance_time;
	}

	/**
	 * Replaces any commute value already held, including one that came with the server data.
	 */
	public void setDistance_time(String distance_time) {
		this.distance_time = distance_time;
	}

	public boolean isIs_company() {
		return is_company;
	}

	public void setIs_company(boolean is_company) {
		this.is_company = is_company;
	}

	public boolean isIs_press() {
		return is_press;
	}

	public void setIs_press(boolean is_press) {
		this.is_press = is_press;
	}
}
