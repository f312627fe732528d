/*
 * Holds one comment as it comes from the server: commenter name, avatar image address, text and
 * posting time, all kept as strings.
 */
package com.welvivel.piaoke.qiuzu;

import java.io.Serializable;

/**
 * 一条评论
 */
public class QiuZuReplyItemEntity implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable as long as the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String uname;
	private String face;
	private String content;
	private String add_time;

	public String getUname() {
		return uname;
	}

	public String getFace() {
		return face;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}
}
