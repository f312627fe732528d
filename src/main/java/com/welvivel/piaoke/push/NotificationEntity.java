/*
 * Carries a push message's title and text, and exposes them only through getters.
 */
package com.welvivel.piaoke.push;

/**
 * 推送的透传消息 {title, msg}
 */
public class NotificationEntity {
	private String title;
	private String msg;

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}
}
