/*
 * Base socket entity with one int, recv, which stays 0 until it is set.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 访客数量
 **/
public class SocketVistorEntity extends BaseSocketEntity {
	private int recv;

	public SocketVistorEntity() {
		super();
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}
}
