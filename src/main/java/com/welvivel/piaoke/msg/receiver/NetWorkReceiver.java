/*
 * Turns the system connectivity-change broadcast into one of two callbacks. onNetWorkReconn fires
 * when an active network exists and reports itself available, and onNetWorkError fires otherwise.
 * The ConnectivityManager and NetworkInfo fields are refreshed on each such broadcast, so they
 * hold the latest check.
 */
package com.welvivel.piaoke.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jack.utils.Trace;

public class NetWorkReceiver extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private NetWorkListener listener;

    public void setListener(NetWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
            // No default network, where getActiveNetworkInfo gives null, is treated the same as an
            // unavailable one.
            if (info != null && info.isAvailable()) {
                Trace.d("网络恢复 正常");
                String name = info.getTypeName();
                Trace.d("当前网络名称："+name +" isAvailable:"+info.isAvailable());

                listener.onNetWorkReconn();
            } else {
                Trace.d("网络异常");
                listener.onNetWorkError();
            }
        }
    }

    /**
     * Implemented by whatever is passed to setListener; exactly one of its methods fires per
     * connectivity broadcast.
     */
    public interface NetWorkListener {
        /**
         * 正常网络
         */
        void onNetWorkReconn();

        /**
         * 网络出现异常
         */
        void onNetWorkError();
    }
}
