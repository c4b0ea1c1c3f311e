package com.raltatro.android.nicolasframwork.takframe;

/**
 * 任务结果: the code that BaseTaskLayout.TaskListener acts on, its message or exception, the key of
 * the task that produced it and the task's value.
 *
 * @param <T> 任务结果类型
 */
public class TaskResult<T> {
	/** 任务失败: the message is shown */
	public static final int FAILED = -1;
	/** 任务异常: the exception goes to the ExceptionHandler */
	public static final int EXCEPTION = -3;

	private int code;
	private String msg;
	private Exception exception;
	private Integer taskKey;
	private T result;

	public TaskResult(int code, String msg, T result) {
		this.code = code;
		this.msg = msg;
		this.result = result;
	}

	public TaskResult(Exception exception) {
		this(EXCEPTION, null, null);
		this.exception = exception;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Exception getException() {
		return exception;
	}

	public T getResult() {
		return result;
	}

	public Integer getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(Integer taskKey) {
		this.taskKey = taskKey;
	}
}
