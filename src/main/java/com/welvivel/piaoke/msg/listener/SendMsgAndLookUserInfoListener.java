/*
 * Callback set for resending a failed chat message, opening an AdEntity web link and showing
 * friend info.
 */
package com.welvivel.piaoke.msg.listener;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.web.AdEntity;

public abstract interface SendMsgAndLookUserInfoListener {
	public void onSendMsgFailAgainSend(DBChatMsgEntity entity);
	public void onOpenWebUrl(AdEntity ae);
	public void onLookFriendInfo();
}
