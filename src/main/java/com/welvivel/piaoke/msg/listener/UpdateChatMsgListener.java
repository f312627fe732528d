package com.welvivel.piaoke.msg.listener;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;

/***
 * 更新聊天消息状态接口
 */
public abstract interface UpdateChatMsgListener {
	/***
	 * 聊天信息发送状态
	 */
	public void onUpdateChatSendState(DBChatMsgEntity entity);
	
	/**
	 * 重新发送消息
	 */
	public void onAgainSendMsg(DBChatMsgEntity entity);
	
	/**
	 * 更新聊天已读状态
	 */
	public void onUpdateChatReadState();
	
	/**
	 * 聊天错误消息
	 * @param msg
	 */
	public void onChatErrorMsg(String msg);
}
