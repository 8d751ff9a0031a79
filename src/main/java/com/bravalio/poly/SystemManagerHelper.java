/*
 * Keeps one shared stack of open activities: each activity adds itself, finishCurrActivity removes
 * and finishes one, and exit finishes all of them from the newest down. Every method is
 * synchronized on the single instance.
 */
package com.bravalio.poly;

import android.app.Activity;

import java.util.Stack;

/**
 * 已打开界面的栈: 每个界面创建时入栈, 关闭时出栈, exit 关闭全部
 */
public class SystemManagerHelper {

	private static SystemManagerHelper instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized SystemManagerHelper getInstance() {
		if (instance == null) {
			instance = new SystemManagerHelper();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// 去掉已自行 finish 的界面
		for (int i = activities.size() - 1; i >= 0; i--) {
			// Walking from the top down keeps indexes valid while removing; dropping the same
			// activity first means adding it again moves it to the top instead of duplicating it.
			if (activities.get(i).isFinishing() || activities.get(i) == activity) {
				activities.remove(i);
			}
		}
		activities.push(activity);
	}

	/**
	 * 关闭并移出给定界面
	 */
	public synchronized void finishCurrActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有已打开的界面
	 */
	public synchronized void exit() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
