/*
 * Keeps one shared, ordered list of open activities, with the most recently pushed or resumed
 * activity at the end. The base activity classes push themselves in onCreate and again in
 * onResume, so a resumed activity moves back to the top. getCurrentActivity reads from the top and
 * skips activities that are finishing. exitActivity stops the chat service and its socket before
 * finishing every listed activity.
 */
package com.welvivel.piaoke;

import java.util.ArrayList;
import java.util.Iterator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvivel.piaoke.msg.socket.SocketManager;
import com.welvivel.piaoke.msg.socket.service.ChatService;

/**
 * 打开的界面, 最后压入的在最上面
 */
public class ActivityStackManager {

	/**
	 * Created lazily by the synchronized getInstance, so every caller shares this one list.
	 */
	private static ActivityStackManager instance;
	/**
	 * Index 0 is the oldest entry and the last index is the top; the list is plain and
	 * unsynchronized, so callers must use it from the main thread.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removes this activity's earlier entry and any finishing entries before appending.
		// Example: with [A, B], resuming A gives [B, A], and A is never listed twice.
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a == activity || a.isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}

	/** @return 最上面未关闭的界面, 没有时为 null */
	public Activity getCurrentActivity() {
		// Walks down from the top so that a finishing top entry falls through to the next one
		// below it.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** 关闭所有界面, 结束聊天服务和它的 socket (退出登录, 被踢或重启应用时) */
	public void exitActivity() {
		Context context = PiaoKeApplication.mContext;
		// The chat service and socket are stopped before the activities close, so the socket does
		// not stay connected after logout.
		context.stopService(new Intent(context, ChatService.class));
		SocketManager.getInstance(context).shutdown();
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after finish() because finishing entries would otherwise stay listed
		// until the next push prunes them.
		activities.clear();
	}
}
