/*
 * Data holder for the logged-in user, deserialized from the login response and saved or loaded as
 * JSON by PiaoKeApplication. It has only getters apart from setCompany, so its values come from
 * JSON rather than from setters.
 */
package com.welvivel.piaoke.entity;

import com.welvivel.piaoke.BaseEntity;
import com.welvivel.piaoke.userinfo.addcompany.entity.CompanyEntity;

/**
 * 登录用户: 登录接口的返回, 也是 socket 登录的内容; sip/sport 为聊天服务器
 */
public class LoginUserEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string. Empty or "0" means logged out, and chat code parses it with
	 * Integer.parseInt.
	 */
	private String uid;
	private String nickname;
	private String face;
	private String sip;
	private String sport;
	private String device_token;
	/**
	 * The only field with a setter, so code can change the company after login.
	 */
	private CompanyEntity company;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFace() {
		return face;
	}

	public String getSip() {
		return sip;
	}

	public String getSport() {
		return sport;
	}

	public String getDevice_token() {
		return device_token;
	}

	public CompanyEntity getCompany() {
		return company;
	}

	public void setCompany(CompanyEntity company) {
		this.company = company;
	}
}
