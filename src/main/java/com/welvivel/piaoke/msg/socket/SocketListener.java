package com.welvivel.piaoke.msg.socket;

/**
 * 描述：Socket Listener
 */
public interface SocketListener {
    /**
     * Socket连接成功
     */
    void onSocketConnected();

    /**
     * Socket断开 重连
     */
    void onSocketInterruptConnected();
}
