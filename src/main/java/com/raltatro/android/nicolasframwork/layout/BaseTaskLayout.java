/*
 * Layout base that runs background tasks through a TaskListener. The listener lets only one task
 * per key run at a time and registers each accepted task with the shared TaskObserver. It reports
 * failures through toasts and the global exception handler, and cancels its tasks on destroy.
 * Subclasses react to failures by overriding taskFailure.
 */
package com.raltatro.android.nicolasframwork.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.raltatro.android.nicolasframwork.app.BaseApplication;
import com.raltatro.android.nicolasframwork.takframe.BaseTask;
import com.raltatro.android.nicolasframwork.takframe.TaskPostListener;
import com.raltatro.android.nicolasframwork.takframe.TaskPreListener;
import com.raltatro.android.nicolasframwork.takframe.TaskResult;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.nicolasframwork.utils.StringTool;

import java.util.HashMap;

public class BaseTaskLayout extends FrameLayout {
	private static String TAG = BaseTaskLayout.class.getSimpleName();

	public BaseTaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseTaskLayout(Context context) {
		super(context);
	}

	/**
	 * 
	 * TaskListener: 防止同一任务key重复执行，并统一处理任务结果<br/>
	 * 
	 */
	protected class TaskListener<T> implements TaskPreListener<T>, TaskPostListener<T> {

		protected HashMap<Integer, BaseTask<T>> taskMap = new HashMap<Integer, BaseTask<T>>();

		@Override
		public boolean preExecute(BaseTask<T> task, Integer taskKey) {
			BaseTask<T> taskInMap = taskMap.get(taskKey);
			// Accepted when no task is recorded for the key or the recorded one is not RUNNING.
			// For example, while task A on key 5 is still running, task B on key 5 gets false and
			// BaseTask cancels it; once A has finished, B replaces it in the map.
			if (taskInMap == null || taskInMap.getStatus() != AsyncTask.Status.RUNNING) {
				BaseApplication.taskObserver.addObserver(task);
				taskMap.put(taskKey, task);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onResult(TaskResult<T> result) {

			// Only codes FAILED and EXCEPTION are acted on; every other code, and a null result, is ignored here.
			if (result == null) {
				return;
			}
			switch (result.getCode()) {
				// 任务失败
				case TaskResult.FAILED:
					NCLog.i(TAG, "TaskResult.FAILED");
					if (!StringTool.isEmpty(result.getMsg())) {
						showToastMsg(result.getMsg());
					}
					taskFailure();
					break;
				// 任务异常
				case TaskResult.EXCEPTION:
					BaseApplication.handlerException(result.getException());
					taskFailure();
				default:
					break;
			}
		}

		/**
		 * onDestroy:取消所有任务<br/>
		 * 
		 */
		public void onDestroy() {
			if (taskMap == null || taskMap.isEmpty()) {
				return;
			}
			// Each key is broadcast to all observers, and only a task whose key matches and which
			// is still RUNNING cancels itself.
			for (Integer taskKey : taskMap.keySet()) {
				BaseApplication.taskObserver.cancelTask(taskKey);
			}
		}
	}

	/**
	 * 
	 * taskFailure: 任务失败，由子类处理<br/>
	 * 
	 */
	protected void taskFailure() {

	}
}
