/*
 * Same shape as the read entity: the base socket entity plus one int property, recv.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 私聊消息更新
 **/
public class SocketUpReadEntity extends BaseSocketEntity {
	private int recv;

	public SocketUpReadEntity() {
		super();
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}
}
