/*
 * Dispatches four actions for the message-list fragment to an UpdateMsgFragmentListener. Three of
 * them carry a serialized DBChatLstEntity, each under its own key: RECEIVER_CHAT_ROOM_ENTITY for a
 * UI update, RECEIVER_UPDATE_READ_ENTITY for a send-state update, and
 * RECEIVER_UPDATE_NEW_MSG_TOTAL_ENTITY for a new-message total. The refresh action carries
 * nothing. setListener has to run before the first broadcast.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivel.piaoke.msg.entity.DBChatLstEntity;
import com.welvivel.piaoke.msg.listener.UpdateMsgFragmentListener;

public class UpdateMsgFragmentReciever extends BroadcastReceiver {
    /**
     * 更新聊天消息Fragment界面
     */
    public static final String UPDATE_MSG_FRAGMENT_UI = "com.welvivel.piaoke.update.fragment_ui";
    /**
     * 更新Fragment发送状态
     */
    public static final String UPDATE_FRAGMENT_SEND_STATE = "com.welvivel.piaoke.update.read_state_fragment";
    /**
     * 刷新Fragment的页面
     */
    public static final String UPDATE_FRAGMENT_REFRESH_UI = "com.welvivel.piaoke.refresh_ui";
    /**
     * 更新消息总数
     */
    public static final String UPDATE_NEW_MSG_TOTAL_UI = "com.welvivel.piaoke.msgfragment.newmsgtotal.ui";

    /**
     * Extra key for the entity sent with UPDATE_MSG_FRAGMENT_UI.
     */
    public static final String RECEIVER_CHAT_ROOM_ENTITY = "RECEIVER_CHAT_ROOM_ENTITY";
    /**
     * 更新消息总数的数据
     */
    public static final String RECEIVER_UPDATE_NEW_MSG_TOTAL_ENTITY = "RECEIVER_UPDATE_NEW_MSG_TOTAL_ENTITY";
    /**
     * 更新发送状态的数据KEY
     */
    public static final String RECEIVER_UPDATE_READ_ENTITY = "RECEIVER_UPDATE_READ_ENTITY";

    private UpdateMsgFragmentListener listener;

    public void setListener(UpdateMsgFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch reads only its own key, so an entity put under another action's key reaches
        // the listener as null.
        if (intent.getAction().equals(UPDATE_MSG_FRAGMENT_UI)) {//聊天消息Fragment界面更新
            DBChatLstEntity entity = (DBChatLstEntity) intent.getSerializableExtra(RECEIVER_CHAT_ROOM_ENTITY);
            listener.onUpdateMsgFragment(entity);
        } else if (intent.getAction().equals(UPDATE_FRAGMENT_SEND_STATE)) {//更新Fragment发送消息状态
            DBChatLstEntity lstEntity = (DBChatLstEntity) intent.getSerializableExtra(RECEIVER_UPDATE_READ_ENTITY);
            listener.onUpdateSendState(lstEntity);
        } else if (intent.getAction().equals(UPDATE_FRAGMENT_REFRESH_UI)) {//刷新Fragment的页面
            listener.onRefreshFragmentUI();
        } else if (intent.getAction().equals(UPDATE_NEW_MSG_TOTAL_UI)) {//更新消息总数
            DBChatLstEntity entity = (DBChatLstEntity) intent.getSerializableExtra(RECEIVER_UPDATE_NEW_MSG_TOTAL_ENTITY);
            if (intent.getAction().equals(UPDATE_NEW_MSG_TOTAL_UI))
                listener.onUpdateNewMsgTotalUI(entity);
        }

    }


}
