package com.raltatro.android.nicolasframwork.takframe;

/**
 * 任务结束监听
 * 
 * @param <T> 任务返回值类型
 */
public interface TaskPostListener<T> {
	/**
	 * onResult 任务结束调用接口 <br/>
	 * @param taskresult 任务返回值
	 */
	public void onResult(TaskResult<T> taskresult);

}
