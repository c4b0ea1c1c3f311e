package com.yuan.leopardkit.http.base;

/**
 * Stand-in for LeopardKit's Task, which no registry serves: it carries the parsed result of one
 * request to the callback.
 */
public class Task<T> {
	private final T result;

	public Task(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
