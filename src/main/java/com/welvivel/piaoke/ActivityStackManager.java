package com.welvivel.piaoke;

import java.util.ArrayList;
import java.util.Iterator;

import android.app.Activity;

/**
 * 打开的界面, 最后压入的在最上面
 */
public class ActivityStackManager {

	private static ActivityStackManager instance;
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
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
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** 关闭所有界面 */
	public void exitActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
