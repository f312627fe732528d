/*
 * Kick-out message; msg can be read, but this class offers no setter for it.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 踢出, msg 为服务器的提示
 **/
public class SocketKickoutEntity extends BaseSocketEntity {
	private String msg;

	public String getMsg() {
		return msg;
	}
}
