package com.welvivel.piaoke.msg.socket.entity;

import com.welvivel.piaoke.msg.socket.EnumMsgType;

/**
 * 描述：socket 消息的基类, JSON 的 "type" 为 EnumMsgType 的名字, "uid" 为发送者
 */
public class BaseSocketEntity {
	private EnumMsgType type;
	private int uid;

	public BaseSocketEntity() {
	}

	public EnumMsgType getType() {
		return type;
	}

	public void setType(EnumMsgType type) {
		this.type = type;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
