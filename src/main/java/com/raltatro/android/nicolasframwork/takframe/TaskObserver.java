/*
 * Broadcasts a task key to all registered tasks; setChanged must come before notifyObservers, or
 * Observable notifies nobody.
 */
package com.raltatro.android.nicolasframwork.takframe;

import java.util.Observable;

public class TaskObserver extends Observable {

	/**
	 * 
	 * cancelTask: 取消某个后台任务<br/>
	 * 
	 * @param taskKey
	 */
	public void cancelTask(Integer taskKey) {
		setChanged();
		notifyObservers(taskKey);

	}

}
