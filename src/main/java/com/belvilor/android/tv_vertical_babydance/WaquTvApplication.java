/*
 * Tracks the app's open activities on a stack and installs a process-wide crash handler that logs
 * the error and then runs exit, which finishes every tracked activity and kills the process.
 * onCreate stores the singleton and creates the stack, so getInstance and the stack methods only
 * work after it has run.
 */
package com.belvilor.android.tv_vertical_babydance;

import android.app.Activity;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_babydance.update.UpdateUtil;

import java.util.EmptyStackException;
import java.util.Stack;

public class WaquTvApplication extends Application {

	private Stack<Activity> mActivityStack;

	private static WaquTvApplication singleton;

	public static WaquTvApplication getInstance() {
		return singleton;
	}

	/**
	 * Calling exit here kills the process itself instead of passing the crash on to the platform's
	 * default handler.
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// 记录全局异常
			if (ex != null) {
				LogUtil.e(ex);
			}
			exit();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		mActivityStack = new Stack<Activity>();
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
		//更新前处理
		UpdateUtil.updateBefore();
	}

	public int stackSize() {
		return mActivityStack.size();
	}

	public Activity pushActivity(Activity activity) {
		return mActivityStack.push(activity);
	}

	public boolean popActivity(Activity activity) {
		// Removes the given activity wherever it sits in the stack, not only from the top, and
		// returns false when it was not present.
		return mActivityStack.remove(activity);
	}

	public Activity getTopActivity() {
		Activity activity = null;
		try {
			// peek throws on an empty stack, which is caught and turned into null for callers.
			activity = mActivityStack.peek();
		} catch (EmptyStackException e) {
			activity = null;
		}
		return activity;
	}

	public void exit() {
		for (Activity activity : mActivityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	

}
