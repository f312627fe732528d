/*
 * Forwards the socket-connected and socket-shutdown broadcasts to a SocketListener. SUCC_CONNECT
 * calls onSocketConnected and INTERRUP_CONNECT calls onSocketInterruptConnected. The listener
 * field is public and can be assigned directly or through setListener, but it must be present
 * before either action arrives.
 */
package com.welvivel.piaoke.msg.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 发送socket连接成功广播
 */
public class SocketConnectReceiver extends BroadcastReceiver {
    public static final String SUCC_CONNECT = "com.welvivel.piaoke.socket.connect";
    public static final String INTERRUP_CONNECT = "com.welvivel.piaoke.socket.shutdown";
    public SocketListener listener;

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(INTERRUP_CONNECT)) {
            listener.onSocketInterruptConnected();
        } else if (intent.getAction().equals(SUCC_CONNECT)) {
            listener.onSocketConnected();
        }
    }
}
