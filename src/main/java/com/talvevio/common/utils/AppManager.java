/*
 * Lazily created single instance holding the activities registered with it, so that all of them
 * can be finished at once.
 */
package com.talvevio.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 记录打开的 Activity，便于一次全部关闭
 * */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Iterates a copy, so a removeActivity call made while activities finish cannot disturb
		// the loop; the stack is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
