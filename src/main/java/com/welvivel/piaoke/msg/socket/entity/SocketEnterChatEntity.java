/*
 * Socket message entity that adds two string fields, gid and new_total, to the base socket entity,
 * each with a getter and a setter.
 */
package com.welvivel.piaoke.msg.socket.entity;

public class SocketEnterChatEntity extends BaseSocketEntity {
	private String gid;
	private String new_total;

	public SocketEnterChatEntity() {
		super();
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getNew_total() {
		return new_total;
	}

	public void setNew_total(String new_total) {
		this.new_total = new_total;
	}
}
