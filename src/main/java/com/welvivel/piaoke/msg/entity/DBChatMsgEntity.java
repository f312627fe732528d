/*
 * Plain serializable holder for one chat message row, filled and read through its accessors. id
 * can be set but has no getter in this class.
 */
package com.welvivel.piaoke.msg.entity;

import java.io.Serializable;

/**
 * 一条聊天消息(piaoke_msg_detail_table 的一行). lid: 自己发的消息为发送时间(毫秒), 收到的为服务器的消息id;
 * msg: 消息内容的 JSON (文本为带引号的字符串)
 */
public class DBChatMsgEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized objects readable after fields are added;
	 * otherwise Java serialization derives the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String send_uid;
	private String msg;
	private String add_time;
	private int type;
	private String distance;
	private int sendState;
	private int readState;
	private String lid;

	public void setId(int id) {
		this.id = id;
	}

	public String getSend_uid() {
		return send_uid;
	}

	public void setSend_uid(String send_uid) {
		this.send_uid = send_uid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}
}
