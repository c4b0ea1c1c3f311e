package com.yuan.leopardkit.http.base;

/**
 * Stand-in for LeopardKit's BaseEnetity, which no registry serves: a request names its path on the
 * bound server.
 */
public abstract class BaseEnetity {

	public abstract String getRuqestURL();
}
