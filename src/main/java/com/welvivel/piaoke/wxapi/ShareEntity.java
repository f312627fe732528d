/*
 * Plain holder of four int values keyed by share target (qq, qqzone, wxsession, wxcircle), each
 * zero until its setter is called; it has no other logic.
 */
package com.welvivel.piaoke.wxapi;

public class ShareEntity {

	private int qq;
	private int qqzone;
	private int wxsession;
	private int wxcircle;

	public int getQq() {
		return qq;
	}

	public void setQq(int qq) {
		this.qq = qq;
	}

	public int getQqzone() {
		return qqzone;
	}

	public void setQqzone(int qqzone) {
		this.qqzone = qqzone;
	}

	public int getWxsession() {
		return wxsession;
	}

	public void setWxsession(int wxsession) {
		this.wxsession = wxsession;
	}

	public int getWxcircle() {
		return wxcircle;
	}

	public void setWxcircle(int wxcircle) {
		this.wxcircle = wxcircle;
	}

}
