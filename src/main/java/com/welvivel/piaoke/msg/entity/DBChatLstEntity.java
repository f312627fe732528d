/*
 * Serializable record of one conversation-list row, reached through plain getters and setters. It
 * holds ids, the last message text and time, read and send states, an unread count and the peer's
 * profile strings. ConversaCompare sorts these rows by lstTime.
 */
package com.welvivel.piaoke.msg.entity;

import java.io.Serializable;

public class DBChatLstEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized rows readable across builds while field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String mid;
	private int ownerUid;
	private int sendUid;
	private String msg;
	private int chatType;
	/**
	 * Must hold a decimal long or be null, because ConversaCompare parses it with Long.parseLong;
	 * any other text throws NumberFormatException during sorting.
	 */
	private String lstTime;
	/**
	 * Kept apart from lstTime, and only lstTime feeds the ordering in ConversaCompare.
	 */
	private String syncNetTime;
	private int is_read;
	private int msgType;
	/**
	 * Profile values are kept as strings, including numeric-looking ones such as age and height,
	 * and nothing here checks their format.
	 */
	private String face;
	private String nickname;
	private String distance;
	private String age;
	private String sex;	
	private String height;
	private String good;
	private String vip;
	private String credit;
	//新增消息条数
	private int newMsgTotal;
	
	private int sendState;//发送状态
	private String xiao_qu_info;//所在小区信息
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public int getOwnerUid() {
		return ownerUid;
	}
	public void setOwnerUid(int ownerUid) {
		this.ownerUid = ownerUid;
	}
	public int getSendUid() {
		return sendUid;
	}
	public void setSendUid(int sendUid) {
		this.sendUid = sendUid;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getChatType() {
		return chatType;
	}
	public void setChatType(int chatType) {
		this.chatType = chatType;
	}
	public String getLstTime() {
		return lstTime;
	}
	public void setLstTime(String lstTime) {
		this.lstTime = lstTime;
	}
	public String getSyncNetTime() {
		return syncNetTime;
	}
	public void setSyncNetTime(String syncNetTime) {
		this.syncNetTime = syncNetTime;
	}
	public int getIs_read() {
		return is_read;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	/**
	 * The int is returned as stored, with no range check here; the code that writes it decides
	 * what each value means.
	 */
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String face) {
		this.face = face;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	/**
	 * Starts at 0 for a new instance, since the int field has no initializer.
	 */
	public int getNewMsgTotal() {
		return newMsgTotal;
	}
	public void setNewMsgTotal(int newMsgTotal) {
		this.newMsgTotal = newMsgTotal;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getXiao_qu_info() {
		return xiao_qu_info;
	}
	public void setXiao_qu_info(String xiao_qu_info) {
		this.xiao_qu_info = xiao_qu_info;
	}
	
	
	
}
