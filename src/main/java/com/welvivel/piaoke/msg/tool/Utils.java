/*
 * Static chat helpers plus app-wide socket flags. The flags are plain static fields shared by any
 * code that reads or sets them.
 */
package com.welvivel.piaoke.msg.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.welvivel.piaoke.PiaoKeApplication;

import java.util.List;

/**
 * 聊天的工具与 socket 状态
 */
public class Utils {
	/** socket 已登录 */
	public static boolean isSocketLogin;
	/** socket 已连接 */
	public static boolean isSocketConnected;
	/** 帐号在其它地方登录了, 不再重连 */
	public static boolean isAgainLogin;
	/** 有新的访客 */
	public static boolean isShowNewVistor;

	/**
	 * 两个用户的会话id: 小的uid_大的uid, 两个顺序得到同一个id
	 */
	public static String getChatMid(String uid, String otherUid) {
		// Uids are parsed as numbers, so the order is numeric: "205" and "17" give 17_205 either
		// way; a null or non-numeric uid throws.
		long a = Long.parseLong(uid.trim());
		long b = Long.parseLong(otherUid.trim());
		return Math.min(a, b) + "_" + Math.max(a, b);
	}

	/**
	 * 会话列表里显示的最后一条消息: 文本消息(msgType 0)为它的文字
	 */
	public static String getShowConversationMsg(int msgType, Object data, boolean fromOther) {
		// A text message returns its data as a string, with null becoming an empty string; type 1
		// shows as the image tag and every other type as the generic message tag.
		if (msgType == 0) {
			return data == null ? "" : String.valueOf(data);
		}
		return msgType == 1 ? "[图片]" : "[消息]";
	}

	public static String trans(int resId) {
		return PiaoKeApplication.mContext.getString(resId);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// plus 0.5 gives 17px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕中间的提示 */
	public static void showCenterMessage(String msg) {
		if (msg != null) {
			Toast toast = Toast.makeText(PiaoKeApplication.mContext, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/** 应用是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list counts as not in the foreground; only a process named exactly like
		// the package is checked.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
