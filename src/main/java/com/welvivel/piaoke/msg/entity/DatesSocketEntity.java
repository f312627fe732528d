/*
 * Socket message payload that extends BaseSocketEntity with int fields id, recv and plus and a
 * nickname string, all behind plain getters and setters.
 */
package com.welvivel.piaoke.msg.entity;

import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;

/**
 * The int fields default to 0 and nickname to null until they are set.
 */
public class DatesSocketEntity extends BaseSocketEntity{
	private int id;
	private int recv;
	private int plus;
	private String nickname;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRecv() {
		return recv;
	}
	public void setRecv(int recv) {
		this.recv = recv;
	}
	public int getPlus() {
		return plus;
	}
	public void setPlus(int plus) {
		this.plus = plus;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
}
