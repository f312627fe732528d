package com.welvivel.piaoke.square.entity;

/**
 * 附近的一个公交站: address 是经过它的线路, 以 ';' 分隔
 */
public class XiaoZhuShouEntity {

	private String address;

	public String getAddress() {
		return address;
	}
}
