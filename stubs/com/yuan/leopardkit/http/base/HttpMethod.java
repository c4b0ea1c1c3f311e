package com.yuan.leopardkit.http.base;

/**
 * Stand-in for LeopardKit's HttpMethod, which no registry serves: only the method the app calls.
 */
public enum HttpMethod {
	GET
}
