package com.yuan.leopardkit.interfaces;

import com.yuan.leopardkit.http.base.Task;

/**
 * Stand-in for LeopardKit's HttpRespondObjectResult, which no registry serves: the callback of a
 * request whose JSON answer is read into T.
 */
public interface HttpRespondObjectResult<T> {

	void onSuccess(Task<T> task);

	void onFailure(Throwable error, String content);
}
