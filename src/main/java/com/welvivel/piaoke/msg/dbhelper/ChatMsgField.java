package com.welvivel.piaoke.msg.dbhelper;

/**
 * Column names for the message detail table in ChatMsgDatabaseDBHelper.
 */
public class ChatMsgField {
	// 消息的主键ID
	public static final String MSG_ID_FIELD = "msg_detail_id";

	// 消息所属对象的ID
	public static final String MID_FIELD = "mid";

	// 消息发送方的ID
	public static final String SEND_UID_FIELD = "send_uid";

	// 消息的内容
	public static final String MSG_FIELD = "msg";

	// 消息的发送时间
	public static final String ADD_TIME_FIELD = "add_time";

	// 消息发送方的类型 好友or聊天室
	public static final String TYPE_FIELD = "type";

	// 距离 如 10北京
	public static final String DISTANCE_FIELD = "distance";

	// 消息的发送状态 -1发送失败 0正在发送 1发送成功
	public static final String SEND_STATE = "send_state";

	// 消息是否已读
	public static final String IS_READ = "is_read";

	// 消息所关联主键
	public static final String LID = "lid";

}
