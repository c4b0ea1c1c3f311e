/*
 * Application subclass that, in onCreate, publishes the application context, one shared
 * TaskObserver and an ExceptionHandler through static fields so any code can reach them. Tasks
 * register with taskObserver and are cancelled through it, and handlerException forwards to the
 * handler.
 */
package com.raltatro.android.nicolasframwork.app;

import android.app.Application;
import android.content.Context;

import com.raltatro.android.nicolasframwork.takframe.TaskObserver;
import com.raltatro.android.nicolasframwork.utils.NCLog;

import java.util.HashMap;
import java.util.TreeMap;

public class BaseApplication extends Application {
	public static final String TAG = BaseApplication.class.getSimpleName();
	/** 应用程序上下文 ，在程序的任何地方可取到 appContext */
	public static Context appContext = null;
	/** 任务执行观察者 ，在程序的任何地方可取到 taskObserver */
	public static TaskObserver taskObserver = null;
	/** 异常处理者 */
	private static ExceptionHandler exceptionHandler = null;
	/** 全局数据字典 */
	public static HashMap<String, TreeMap<String, String>> dataDictionary = null;
	private boolean isLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		NCLog.i(TAG, "BaseApplication onCreate...");
		appContext = getApplicationContext();
		taskObserver = new TaskObserver();
		exceptionHandler = new ExceptionHandler(appContext);
	}

	/**
	 * Needs onCreate to have run first, because exceptionHandler is only assigned there and is
	 * null before that.
	 */
	public static void handlerException(Exception e) {
		exceptionHandler.handle(e);
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
