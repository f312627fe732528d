/*
 * Process-wide front for one SocketService worker. startSocket configures the worker with
 * listener, host, port and validate string, then connects; sendMsg forwards text only while the
 * Utils flags show the socket both connected and logged in. The Context from the first getInstance
 * call is the one handed to the worker, and later contexts are ignored.
 */
package com.welvivel.piaoke.msg.socket;

import android.content.Context;

import com.jack.utils.Trace;
import com.welvivel.piaoke.msg.tool.Utils;

/**
 * 描述：SocketManager
 */
public class SocketManager {
    private static SocketManager instance;
    private SocketService mSocketWorker;

    private SocketManager(Context context) {
        if (mSocketWorker == null) {
            mSocketWorker = new SocketService(context);
        }
    }

    public static SocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocketManager(context);
        }
        return instance;
    }

    public synchronized void startSocket(
            OnMsgReceiveListener onMsgReceiveListener, String host, int port, String validate) {
        Trace.d("开始连接   startSocket");
        // A null host or port 0 skips both config and connect.
        if (host != null && port != 0) {
            Trace.d("startSocket validate received");
            mSocketWorker.config(onMsgReceiveListener, host, port, validate);
            mSocketWorker.connect();
        } else {
            Trace.d("startSocket host 为空");
        }
    }

    public synchronized void sendMsg(String msg) {
        // Messages that fail a check are dropped, not queued.
        if (msg == null || mSocketWorker == null || !Utils.isSocketLogin || !Utils.isSocketConnected) {
            // Only a missing worker or a lost connection clears the login flag; a null message
            // alone leaves it unchanged.
            if (mSocketWorker == null || !Utils.isSocketConnected) {
                Trace.d("mSockeetworker is null");
                Utils.isSocketLogin = false;
            }
            Trace.d("isSocketLogin is：" + Utils.isSocketLogin + " isSocketConnected:" + Utils.isSocketConnected);
            return;
        }
        Trace.d("send msg");

        mSocketWorker.send(msg);

    }

    public synchronized void shutdown() {
        mSocketWorker.shutdown();
    }
}
