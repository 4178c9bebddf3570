/*
 * Answers each request on a JDK HTTP server with plain UTF-8 text. When the last path segment
 * equals /stats, ignoring case, the text is the CountStats statistics; otherwise it is a fixed
 * welcome line.
 */
package com.ai.ipu.count.handler;

import com.ai.ipu.count.CountStats;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * JDK http处理器，应答与HttpSeverHandler相同
 */
public class JdkHttpSeverHandler implements HttpHandler {

	private static final String pathStats = "/stats";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().getPath();
		// 访问路径
		String path = uri.substring(uri.lastIndexOf("/"));
		// Only the part from the last slash is compared, so /x/STATS also gives statistics, and
		// getPath has already dropped any query string.
		String result = pathStats.equalsIgnoreCase(path) ? CountStats.getStatsInfo() : "Welcome to IPU count!";
		byte[] body = result.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
