/*
 * Tracks open activities in one static stack shared through a single AppManager instance. Pages
 * are added when created and removed when destroyed, and they can be finished one at a time or all
 * together. getMainActivity picks a long-lived context from the same stack for background work.
 */
package com.valritia.productions.gardenworld.maas;

import android.app.Activity;

import com.valritia.productions.gardenworld.maas.ui.MainActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理：用于结束页面和退出应用
 */
public class AppManager {

	/**
	 * Static, so entries outlive any one caller; the last element is the most recently added
	 * activity.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 从栈中移除Activity(页面销毁时) */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束指定的Activity */
	public void killActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 结束所有Activity */
	public void killAllActivity() {
		// A copy is iterated so that finishing activities cannot disturb the loop; the stack
		// itself is cleared afterwards in one step.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/** 主页面(没有时取当前页面)，用于后台上传等长时间任务的上下文 */
	public Activity getMainActivity() {
		// Searches from the top down, so the most recently added MainActivity wins. With none
		// present the top activity is returned, and null when the stack is empty.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i) instanceof MainActivity) {
				return activityStack.get(i);
			}
		}
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}
}
