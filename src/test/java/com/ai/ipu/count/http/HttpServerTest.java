/*
 * Starts the Netty HttpServer once on a free port in a daemon thread and counts type 7 once before
 * the tests. It speaks raw HTTP/1.1 over sockets so that keep-alive, repeated Set-Cookie headers
 * and the 400 answer show exactly. The JDK test puts JdkHttpSeverHandler on the JDK server and
 * expects the same bodies.
 */
package com.ai.ipu.count.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.count.CountStats;
import com.ai.ipu.count.handler.JdkHttpSeverHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Netty HTTP server with HttpSeverHandler, and JdkHttpSeverHandler on a JDK server.
 */
public class HttpServerTest {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final HttpServer server = new HttpServer(port);
		// start blocks until the channel closes, so it gets its own daemon thread; an interrupt
		// restores the flag and ends the thread.
		Thread thread = new Thread(() -> {
			try {
				server.start();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Retries a connect up to 200 times, 50 ms apart, about 10 s in all; if none succeeds,
		// setup goes on anyway.
		for (int i = 0; i < 200; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				break;
			} catch (ConnectException e) {
				Thread.sleep(50);
			}
		}
		CountStats.getCounter("7").incrementAndGet();
	}

	/**
	 * All three requests share one socket, so the server must keep it open after each. /x/STATS
	 * shows that only the last segment counts, ignoring case. /stats?a=/b shows that the query is
	 * not part of the path, since its last slash would give /b.
	 */
	@Test
	public void answersWelcomeAndStatsOnAKeptAliveConnectionAndSetsCookiesBack() throws Exception {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			BufferedReader in = reader(socket);
			String welcome = exchange(socket, in, "GET / HTTP/1.1\r\nHost: t\r\nCookie: a=1; b=2\r\n\r\n");
			assertTrue(welcome.startsWith("HTTP/1.1 200 OK\n"));
			assertTrue(welcome.contains("\nSet-Cookie: a=1\n") && welcome.contains("\nSet-Cookie: b=2\n"));
			assertTrue(welcome.contains("\nConnection: keep-alive\n"));
			assertTrue(welcome.endsWith("\n\nWelcome to IPU count!"));

			String stats = exchange(socket, in, "GET /x/STATS HTTP/1.1\r\nHost: t\r\n\r\n");
			assertFalse(stats.contains("Set-Cookie"));
			assertTrue(stats.endsWith("\n\n" + CountStats.getStatsInfo()));
			assertTrue(exchange(socket, in, "GET /stats?a=/b HTTP/1.1\r\nHost: t\r\n\r\n").endsWith("\n\n" + CountStats.getStatsInfo()));
		}
	}

	/**
	 * HTTP/x.y is no valid version, so the codec rejects the request; read() giving -1 means the
	 * server closed the connection after the 400.
	 */
	@Test
	public void aRequestTheDecoderRejectsGets400AndTheConnectionCloses() throws Exception {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			BufferedReader in = reader(socket);
			assertTrue(exchange(socket, in, "GET / HTTP/x.y\r\n\r\n").startsWith("HTTP/1.1 400 Bad Request\n"));
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void jdkHandlerGivesTheSameAnswers() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new JdkHttpSeverHandler());
		server.start();
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			BufferedReader in = reader(socket);
			assertTrue(exchange(socket, in, "GET /stats HTTP/1.1\r\nHost: t\r\n\r\n").endsWith("\n\n" + CountStats.getStatsInfo()));
			assertTrue(exchange(socket, in, "GET / HTTP/1.1\r\nHost: t\r\n\r\n").endsWith("\n\nWelcome to IPU count!"));
		} finally {
			server.stop(0);
		}
	}

	private static BufferedReader reader(Socket socket) throws IOException {
		// The 5 s read timeout turns a missing response into a SocketTimeoutException instead of a
		// hang.
		socket.setSoTimeout(5000);
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	/**
	 * Sends the request and reads one response: its head lines, a blank line, and its body.
	 */
	private static String exchange(Socket socket, BufferedReader in, String request) throws IOException {
		// Head lines are joined with single newlines. The body is read as Content-Length chars,
		// which match bytes only for ASCII bodies, and is empty when no length is sent.
		socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
		StringBuilder response = new StringBuilder();
		int length = 0;
		for (String line; !(line = in.readLine()).isEmpty();) {
			response.append(line).append('\n');
			if (line.toLowerCase().startsWith("content-length:")) {
				// 15 is the length of "content-length:", so e.g. "Content-Length: 21" gives 21.
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		char[] body = new char[length];
		for (int n = 0; n < length;) {
			n += in.read(body, n, length - n);
		}
		return response.append('\n').append(body).toString();
	}

}
