/*
 * Maps two actions, a chat-message total update and a visitor display, to the matching method of
 * its nested listener; neither broadcast carries extras. The listener must be set before either
 * action is delivered, and any other action is ignored.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateChatMsgTotalReceiver extends BroadcastReceiver {

    /**
     * 更新 聊天的消息总数
     */
    public static final String UPDATE_CHAT_MSG_TOTAL = "com.welvivel.piaoke.update.chatmsg.total.msg";
    /**
     * 显示访客
     */
    public static final String SHOW_NEW_VISTOR = "com.welvivel.piaoke.new.vistor";

    private UpdateChatMsgTotalListener listener;

    public void setListener(UpdateChatMsgTotalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(UPDATE_CHAT_MSG_TOTAL)) {//更新聊天消息总数
            listener.onUpdateChatMsgTotal();
        } else if (intent.getAction().equals(SHOW_NEW_VISTOR)) {//显示访客
            listener.onShowVisotr();
        }
    }

    /**
     * Implemented by whatever is passed to setListener; each method is called with no arguments.
     */
    public interface UpdateChatMsgTotalListener {
        void onUpdateChatMsgTotal();

        void onShowVisotr();
    }
}
