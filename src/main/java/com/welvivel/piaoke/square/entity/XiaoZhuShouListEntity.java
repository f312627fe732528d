/*
 * Maps a nearby-search reply into a status, a message and the list of stops; results is meant to
 * be read only after status shows success.
 */
package com.welvivel.piaoke.square.entity;

import java.util.ArrayList;

/**
 * 周边检索的结果: status 0 表示成功
 */
public class XiaoZhuShouListEntity {

	private int status;
	private String message;
	private ArrayList<XiaoZhuShouEntity> results;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<XiaoZhuShouEntity> getResults() {
		return results;
	}
}
