package com.welvivel.piaoke.msg.listener;

import com.welvivel.piaoke.msg.entity.DBChatLstEntity;

/***
 * 消息fragment接口
 */
public abstract interface UpdateMsgFragmentListener {
	/**
	 * 更新消息fragment最后的一条消息
	 * @param entity
	 */
	public void onUpdateMsgFragment(DBChatLstEntity entity);
	
	/**
	 * 刷新消息fragment
	 */
	public void onRefreshFragmentUI();
	
	/**
	 * 更新发送状态
	 * @param entity
	 */
	public void onUpdateSendState(DBChatLstEntity entity);
	
	/***
	 * 更新新消息条数UI
	 */
	public void onUpdateNewMsgTotalUI(DBChatLstEntity entity);
}
