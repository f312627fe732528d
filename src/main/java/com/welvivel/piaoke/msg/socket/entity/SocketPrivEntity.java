/*
 * Private-message payload from the socket. Most fields are only read back; lid, recv, msg_type and
 * data can also be set.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 私聊消息: id 为服务器的消息id, lid 为发送者本地的id(发送时间毫秒, 只在回给发送者的消息里),
 * data 为消息内容(文本消息是字符串)
 */
public class SocketPrivEntity extends BaseSocketEntity {
	private String id;
	private String lid;
	private int recv;
	private int msg_type;
	/**
	 * An Object because the message type decides its shape; for text (msg_type 0),
	 * Utils.getShowConversationMsg turns it into a string with String.valueOf.
	 */
	private Object data;
	private String time;
	private String face;
	private String nickname;

	public SocketPrivEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public String getFace() {
		return face;
	}

	public String getNickname() {
		return nickname;
	}
}
