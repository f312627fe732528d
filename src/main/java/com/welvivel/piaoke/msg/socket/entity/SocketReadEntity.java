/*
 * Adds one int field, recv, with a getter and a setter, to the base socket entity.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 私聊消息阅读
 **/
public class SocketReadEntity extends BaseSocketEntity {
	private int recv;

	public SocketReadEntity() {
		super();
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}
}
