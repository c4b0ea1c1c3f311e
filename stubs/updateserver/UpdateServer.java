/*
 * Stand-in for the app's update server (Configuration.BASE_URL cannot be reached here). On a free
 * port of 127.0.0.1 it answers GET /image/app/getLastVer.jhtml with {"ver","path","opentype"} built
 * from its settings, and serves the APK file that path names; with no APK the path is empty.
 * Point the app at it with NicolasHttp.bindServer(getBaseUrl()).
 */
package updateserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer {
	private final HttpServer server;
	private final String ver;
	private final int opentype;
	private final File apk;

	public UpdateServer(String ver, int opentype, File apk) throws IOException {
		this.ver = ver;
		this.opentype = opentype;
		this.apk = apk;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/image/app/getLastVer.jhtml", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("ver", UpdateServer.this.ver);
				info.put("path", getApkUrl());
				info.put("opentype", UpdateServer.this.opentype);
				send(exchange, new Gson().toJson(info).getBytes(StandardCharsets.UTF_8));
			}
		});
		if (apk != null) {
			server.createContext("/apk/" + apk.getName(), new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					send(exchange, Files.readAllBytes(UpdateServer.this.apk.toPath()));
				}
			});
		}
	}

	public String start() {
		server.start();
		return getBaseUrl();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The "path" of the answer: where this server serves the APK, or "" when it has none. */
	public String getApkUrl() {
		return apk == null ? "" : getBaseUrl() + "/apk/" + apk.getName();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
