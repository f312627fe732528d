/*
 * Single callback that asks to resend a DBChatMsgEntity whose send failed.
 */
package com.welvivel.piaoke.msg.listener;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;

public abstract interface SendMsgListener {
	public void onSendMsgFailAgainSend(DBChatMsgEntity entity);
}
