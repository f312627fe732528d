/*
 * Routes four app-defined broadcast actions to one UpdateChatMsgListener. A changed chat message
 * or a resent message arrives as a serialized DBChatMsgEntity extra, an error prompt arrives as a
 * string extra, and a read-state change carries no data. The listener must be set through
 * setListener before any of these broadcasts arrive, because onReceive calls it directly.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.listener.UpdateChatMsgListener;

/**
 * 发送消息提示(异常消息提示、重发提示）
 */
public class ChatMsgPromptReceiver extends BroadcastReceiver {

    //发送消息提示
    public static final String ERROR_MSG_PROMPT = "com.welvivel.piaoke.msg.prompt";
    /**
     * 更新聊天消息
     */
    public static final String UPDATE_CHAT_MSG = "com.welvivel.piaoke.update.chatmsg";

    /**
     * 更新消息的阅读状态
     */
    public static final String UPDATE_READ_STATE = "com.welvivel.piaoke.update.read_state";
    /**
     * 重新发送消息
     */
    public static final String AGAIN_SEND_MSG_PROMPT = "com.welvivel.piaoke.msg.again.send";

    /*--------------KEY--------------------*/
    public static final String RECEIVER_CHAT_ENTITY = "chat_entity";
    /**
     * 异常消息的KEY
     */
    public static final String INTENT_ERROR_MSG_KEY = "INTENT_ERROR_MSG_KEY";

    public static final String AGAIN_SEND_ENTITY = "AGAIN_SEND_ENTITY";
    /**
     * Set by setListener; it receives every callback this receiver makes.
     */
    private UpdateChatMsgListener listener;

    public void setListener(UpdateChatMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are checked in order and at most one branch runs; an action that matches none of
        // the four constants is ignored.
        if (intent.getAction().equals(UPDATE_CHAT_MSG)) {//更新Chat
            // A missing extra reaches the listener as null.
            DBChatMsgEntity chatEntity = (DBChatMsgEntity) intent.getSerializableExtra(RECEIVER_CHAT_ENTITY);
            listener.onUpdateChatSendState(chatEntity);
        } else if (intent.getAction().equals(UPDATE_READ_STATE)) {//更新阅读状态
            listener.onUpdateChatReadState();
        } else if (intent.getAction().equals(ERROR_MSG_PROMPT)) {//异常消息提示
            // SocketMsgFilter sends this extra when the server reports a frame of type "error".
            String errorInfo = intent.getStringExtra(INTENT_ERROR_MSG_KEY);
            listener.onChatErrorMsg(errorInfo);
        } else if (intent.getAction().equals(AGAIN_SEND_MSG_PROMPT)) {//再次发送聊天消息
            // The resend case reads AGAIN_SEND_ENTITY, not RECEIVER_CHAT_ENTITY, so senders must
            // put the entity under that key.
            DBChatMsgEntity sendEntity = (DBChatMsgEntity) intent.getSerializableExtra(AGAIN_SEND_ENTITY);
            listener.onAgainSendMsg(sendEntity);
        }

    }


}
