/*
 * Serializable holder for one ad's img value, which can only be read, through getImg.
 */
package com.welvivel.piaoke.views.viewpager.entity;

import java.io.Serializable;

/**
 * 广告页: 图片地址
 */
public class AdvEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;

	public String getImg() {
		return img;
	}
}
