/*
 * Runs each request on its own new thread: SEND prefixes the entity's path with the static
 * serverUrl set by bindServer, reads the body via read, parses it with Gson into the type
 * resultType finds, and posts onSuccess or onFailure to the main looper. Any exception, including
 * a status of 400 or more, ends in onFailure with whatever body was read.
 */
package com.raltatro.android.nicolasframwork.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.raltatro.android.nicolasframwork.common.Constants;
import com.raltatro.android.nicolasframwork.exception.HttpResponseException;
import com.yuan.leopardkit.http.base.BaseEnetity;
import com.yuan.leopardkit.http.base.HttpMethod;
import com.yuan.leopardkit.http.base.Task;
import com.yuan.leopardkit.interfaces.HttpRespondObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the bound server off the main thread, reads the JSON answer into the
 * callback's type and calls the callback back on the main thread.
 */
public class NicolasHttp {
	private static String serverUrl = "";

	/** bindServer: 设置服务器地址，请求的路径接在其后<br/> */
	public static void bindServer(String url) {
		serverUrl = url;
	}

	public static <T> void SEND(final HttpMethod method, Context context, BaseEnetity enetity,
			final HttpRespondObjectResult<T> result) {
		// The URL is fixed here on the calling thread, so a bindServer after this call does not
		// change this request.
		final String url = serverUrl + enetity.getRuqestURL();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method.name());
					connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
					connection.setReadTimeout(Constants.SOCKET_TIME_OUT);
					int status = connection.getResponseCode();
					// Below 400, e.g. 200, the input stream is read; at 404 or 500 the error
					// stream is read, which may be null and then gives a null body.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					content = in == null ? null : read(in);
					// Thrown only after the body is read, so onFailure still receives the server's
					// error text.
					if (status >= 400) {
						throw new HttpResponseException("HTTP " + status + " from " + url);
					}
					// A Gson parse failure lands in the same catch and also passes the raw body.
					final T value = new Gson().fromJson(content, resultType(result));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							result.onSuccess(new Task<T>(value));
						}
					});
				} catch (final Exception e) {
					final String body = content;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							result.onFailure(e, body);
						}
					});
				}
			}
		}).start();
	}

	/** The T that the callback's class gives HttpRespondObjectResult. */
	private static Type resultType(HttpRespondObjectResult<?> result) {
		// Only interfaces declared directly by the callback's own class are searched; if none is
		// HttpRespondObjectResult, Object.class is used.
		for (Type type : result.getClass().getGenericInterfaces()) {
			if (type instanceof ParameterizedType
					&& ((ParameterizedType) type).getRawType() == HttpRespondObjectResult.class) {
				return ((ParameterizedType) type).getActualTypeArguments()[0];
			}
		}
		return Object.class;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
