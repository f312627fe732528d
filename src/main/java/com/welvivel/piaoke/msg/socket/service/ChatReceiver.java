/*
 * Broadcast receiver that holds the action strings used for socket connection and chat network
 * state broadcasts, and compares each incoming intent's action with the start and connected
 * actions.
 */
package com.welvivel.piaoke.msg.socket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatReceiver extends BroadcastReceiver {
	/**
	 * Each action constant's value equals its own name, so senders must use that exact string for
	 * the comparisons in onReceive to match.
	 */
	public static final String SOCKET_CONNECT_SUCC = "SOCKET_CONNECT_SUCC";
	// 开启Socket服务的广播
	public static final String START_SOCKET = "START_SOCKET";

	// Socket中断
	public static final String SOCKET_INTERRUPT_CONNECT = "SOCKET_INTERRUPT_CONNECT";

	// 聊天网络不正常
	public static final String SOCKET_CHAT_NET_ERROR = "SOCKET_CHAT_NET_ERROR";
	// 聊天网络正常
	public static final String SOCKET_CHAT_NET_NORMAL = "SOCKET_CHAT_NET_NORMAL";

	public ChatReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(START_SOCKET)) {
		} else if (intent.getAction().equals(SOCKET_CONNECT_SUCC)) {

		}
	}
}
