package com.raltatro.android.nicolasframwork.takframe;

/**
 * 任务执行前监听
 */
public interface TaskPreListener<T> {
	/**
	 *preExecute <br/>
	 * @param task 任务对象
	 * @param taskKey 任务key 如果在相同任务key的情况下，防止任务重复执行
	 * @return boolean如果false，任务是不会执行的
	 */
	public boolean preExecute(BaseTask<T> task, Integer taskKey);
}
