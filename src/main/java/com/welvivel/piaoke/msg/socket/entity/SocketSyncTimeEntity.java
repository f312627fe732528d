/*
 * Sync-time message whose time can be set but not read through this class.
 */
package com.welvivel.piaoke.msg.socket.entity;

/**
 * 同步时间: 告诉服务器已经同步到的时间
 **/
public class SocketSyncTimeEntity extends BaseSocketEntity {
	private String time;

	public void setTime(String time) {
		this.time = time;
	}
}
