/*
 * Plain holder for a chat friend's numeric uid, avatar and nickname, with no logic beyond getters
 * and setters.
 */
package com.welvivel.piaoke.msg.entity;

/**
 * 聊天好友: uid, 头像, 昵称
 */
public class FriendEntity {
	private int uid;
	private String face;
	private String nickname;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
