/*
 * Holds three broadcast action names: one to start the socket, one for lost network with the
 * socket disconnected, and one for restored network.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 描述：启动socket的广播KEY
 */
public class StartSocketReceiver extends BroadcastReceiver {
    public static final String INTENT_START_SOCKET_RECEIVER_ACTION = "com.welvivel.piaoke.start.socket";
    
    /**断网 断开socket连接**/
    public static final String INTENT_NO_INTERNET_ACTION = "com.welvivel.piaoke.no_internet";
    /**网络恢复 正常**/
    public static final String INTENT_INTERNET_NORMAL_ACTION = "com.welvivel.piaoke.normal_internet";
    @Override
    public void onReceive(Context context, Intent intent) {
        
    }
}
