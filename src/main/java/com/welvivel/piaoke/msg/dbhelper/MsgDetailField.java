/*
 * Holds the column names of piaoke_msg_detail_table as constants that MsgDetailDBManager joins
 * into its SQL strings. The manager also reads rows by column position, so the order of ID through
 * LID in the table matters. getChatPhotoList writes the msg column name literally rather than
 * through MSG_FIELD.
 */
package com.welvivel.piaoke.msg.dbhelper;

public class MsgDetailField {

    /**
     * 消息ID
     */
    public static final String ID = "msg_detail_id";

    /**
     * 联系人ID
     */
    public static final String MID_FIELD = "mid";

    /**
     * 发消息人ID
     */
    public static final String SEND_UID_FIELD = "send_uid";

    /**
     * 发送消息的内容
     */
    public static final String MSG_FIELD = "msg";
    /**
     * 消息的唯一ID
     */
    public static final String LID = "lid";

    /**
     * 发消息时间
     */
    public static final String ADD_TIME_FIELD = "add_time";

    /**
     * 消息类型
     */
    public static final String TYPE_FIELD = "type";

    /**
     * 与发消息人的距离
     */
    public static final String DISTANCE_FIELD = "distance";
    
    /**
     * 发送消息的状态
     */
    public static final String SEND_STATE = "send_state";
    
    /**
     * 阅读状态
     */
    public static final String IS_READ = "is_read";

    /**
     * 扩展字段
     */
    public static final String EXTEND_FIELD_ONE = "extend_field_one";
    public static final String EXTEND_FIELD_TWO = "extend_field_two";
    public static final String EXTEND_FIELD_THREE = "extend_field_three";
}
