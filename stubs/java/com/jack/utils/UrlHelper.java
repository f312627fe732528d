// Stands in for the private com.jack helper library (com.jack.utils.UrlHelper), which no registry serves.
package com.jack.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's own chat and push URLs on its backend.
 */
public class UrlHelper {

	private static final String HOST = "http://api.backend.example";

	/** Chat messages since stime (empty when null: everything kept for the caller). */
	public static String getSyncChatMsg(String stime) {
		return HOST + "/chat/sync?stime=" + enc(stime);
	}

	/** Deletes the conversation mid. */
	public static String getDelConversationUrl(String mid) {
		return HOST + "/chat/del_conversation?mid=" + enc(mid);
	}

	/** Clears all the caller's messages. */
	public static String getCleanMsgUrl() {
		return HOST + "/chat/clean";
	}

	/** Uploads the push channel id of this device. */
	public static String getUploadBaiduUser_Id(String channelId) {
		return HOST + "/push/upload_channel?channel_id=" + enc(channelId);
	}

	private static String enc(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
