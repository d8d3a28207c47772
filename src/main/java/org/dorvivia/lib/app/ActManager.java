package org.dorvivia.lib.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理，用于一次关闭一组界面
 */
public class ActManager {
	private static ActManager instance;
	/**
	 * The top of the stack is the activity added last; all access holds this instance's lock.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized ActManager getAppManager() {
		if (instance == null) {
			instance = new ActManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈顶; an activity already in the stack is moved to the top rather than kept
	 * twice, since callers may add the same one on every pause.
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// remove does nothing when the activity is absent.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity: removes it from the stack and finishes it unless it is already finishing.
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束栈中所有Activity, newest first, and empties the stack.
	 */
	public void finishAllActivity() {
		Activity[] activities;
		synchronized (this) {
			// The stack is copied and emptied under the lock; finishing works on the copy, outside
			// the lock.
			activities = activityStack.toArray(new Activity[activityStack.size()]);
			activityStack.clear();
		}
		// From the end of the copy, so the newest activity is finished first.
		for (int i = activities.length - 1; i >= 0; i--) {
			Activity activity = activities[i];
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
