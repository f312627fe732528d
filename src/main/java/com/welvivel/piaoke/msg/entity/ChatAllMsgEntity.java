/*
 * Holds a list of SocketPrivEntity items on a BaseEntity subclass, reached only through its getter
 * and setter.
 */
package com.welvivel.piaoke.msg.entity;

import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.msg.socket.entity.SocketPrivEntity;

import java.util.ArrayList;

public class ChatAllMsgEntity extends BaseEntity{
	private ArrayList<SocketPrivEntity> list;

	public ArrayList<SocketPrivEntity> getList() {
		return list;
	}

	public void setList(ArrayList<SocketPrivEntity> list) {
		this.list = list;
	}
	
}
