/*
 * Common status fields shared by response entities such as LoginUserEntity, which JsonParser fills
 * from server JSON.
 */
package com.welvivel.piaoke;

import java.io.Serializable;

/**
 * 接口返回的基础结构: stat 200 表示成功, msg 为服务器的提示
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers such as LoginActivity treat 200 as success and show msg otherwise.
	 */
	private int stat;
	private String msg;

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
