package com.welvivel.piaoke.msg.socket;

import com.welvivel.piaoke.msg.socket.entity.BaseSocketEntity;

/**
 * 描述：消息接收Listener
 */
public interface OnMsgReceiveListener {

    /**
     * 消息接收回调
     *
     * @param socketEntity
     * @param jsonStr
     */
    void onMsgReceived(BaseSocketEntity socketEntity, String jsonStr);
}
