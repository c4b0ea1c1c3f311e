/*
 * Base AsyncTask that takes TaskParams, produces a TaskResult and is tied to an integer key.
 * Before running it asks the pre listener for permission; afterwards it stamps the key on the
 * result and passes it to the post listener. As an Observer of TaskObserver, it cancels itself
 * when its key is broadcast.
 */
package com.raltatro.android.nicolasframwork.takframe;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatro.android.nicolasframwork.utils.NCLog;

import java.util.Observable;
import java.util.Observer;

/**
 * 所有任务的基类
 * 
 * @param <T>
 *            : 任务结果类型
 */
public abstract class BaseTask<T> extends AsyncTask<TaskParams, Object, TaskResult<T>> implements Observer {
	public final static String TAG = BaseTask.class.getSimpleName();

	protected Integer taskKey = -1;
	protected Context context = null;

	protected TaskPreListener<T> taskPreListener = null;
	protected TaskPostListener<T> taskPostListener = null;

	public BaseTask(Context context, TaskPreListener<T> taskPreListener, TaskPostListener<T> taskPostListener, Integer taskKey) {
		this.context = context;
		this.taskPreListener = taskPreListener;
		this.taskPostListener = taskPostListener;
		this.taskKey = taskKey;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// A false answer cancels the task before doInBackground starts, and AsyncTask then calls
		// onCancelled instead of onPostExecute, so the post listener never runs.
		if (taskPreListener != null && !taskPreListener.preExecute(this, this.taskKey)) {
			// taskPreListener为false不去执行任务
			cancel(false);
		}
	}

	@Override
	protected void onPostExecute(TaskResult<T> result) {
		super.onPostExecute(result);
		if (result == null) {
			
			NCLog.i(TAG, "result == null");
		} else {
			result.setTaskKey(this.taskKey);
		}
		if (taskPostListener != null) {
			taskPostListener.onResult(result);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// cancel(true) also interrupts the worker thread if it is running.
		if (this.taskKey.equals(data) && getStatus() == AsyncTask.Status.RUNNING) {
			cancel(true);
		}
	}

}
