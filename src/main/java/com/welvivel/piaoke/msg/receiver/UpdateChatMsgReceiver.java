/*
 * Handles only the chat-update and read-state actions of ChatMsgPromptReceiver, with the same
 * action strings and entity key, and forwards them to an UpdateChatMsgListener set beforehand
 * through setListener. Because the strings are identical, one broadcast of either action reaches
 * both receivers when both are registered.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivel.piaoke.msg.entity.DBChatMsgEntity;
import com.welvivel.piaoke.msg.listener.UpdateChatMsgListener;

public class UpdateChatMsgReceiver extends BroadcastReceiver {

    /**
     * 更新聊天消息
     */
    public static final String UPDATE_CHAT_MSG = "com.welvivel.piaoke.update.chatmsg";

    /**
     * 更新消息的阅读状态
     */
    public static final String UPDATE_READ_STATE = "com.welvivel.piaoke.update.read_state";

    /*--------------KEY--------------------*/
    public static final String RECEIVER_CHAT_ENTITY = "chat_entity";

    private UpdateChatMsgListener listener;

    public void setListener(UpdateChatMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(UPDATE_CHAT_MSG)) {//更新Chat
            // A missing entity extra reaches onUpdateChatSendState as null.
            DBChatMsgEntity chatEntity = (DBChatMsgEntity) intent.getSerializableExtra(RECEIVER_CHAT_ENTITY);
            listener.onUpdateChatSendState(chatEntity);
        } else if (intent.getAction().equals(UPDATE_READ_STATE)) {//更新阅读状态
            listener.onUpdateChatReadState();
        }

    }


}
