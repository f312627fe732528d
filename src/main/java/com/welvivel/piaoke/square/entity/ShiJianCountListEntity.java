/*
 * Maps a commute query's reply into a status, a message and a ShiJianResultEntity; result is meant
 * to be read only after status shows success.
 */
package com.welvivel.piaoke.square.entity;

/**
 * 通勤时间的结果: status 0 表示成功, result.elements 与请求的目的地一一对应
 */
public class ShiJianCountListEntity {

	private int status;
	private String message;
	private ShiJianResultEntity result;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public ShiJianResultEntity getResult() {
		return result;
	}
}
