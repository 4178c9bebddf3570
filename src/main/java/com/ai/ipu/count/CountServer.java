/*
 * Entry point that takes the UDP port and the HTTP port from the first two arguments, starts the
 * HTTP server on a daemon thread and then starts the UDP server on the calling thread. The ports
 * live in static fields with accessors. CountStats reads the UDP port once, when its class is
 * first loaded, so both ports must be set before anything touches CountStats. When the UDP
 * server's start returns or throws, the finally block shuts down whichever servers were created.
 */
package com.ai.ipu.count;

import com.ai.ipu.count.handler.JdkHttpSeverHandler;
import com.ai.ipu.count.http.HttpServer;
import com.ai.ipu.count.udp.UdpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class CountServer {

	private static final transient Logger LOG = Logger.getLogger(CountServer.class);
	private static int UDP_SERVER_PORT;
	private static int HTTP_SERVER_PORT;

	public static int getUDP_SERVER_PORT() {
		return UDP_SERVER_PORT;
	}

	public static void setUDP_SERVER_PORT(int uDP_SERVER_PORT) {
		UDP_SERVER_PORT = uDP_SERVER_PORT;
	}

	public static int getHTTP_SERVER_PORT() {
		return HTTP_SERVER_PORT;
	}

	public static void setHTTP_SERVER_PORT(int hTTP_SERVER_PORT) {
		HTTP_SERVER_PORT = hTTP_SERVER_PORT;
	}

	private CountServer() {}

	public static void main(String[] args) {
		UdpServer udpServer = null;
		HttpServer httpServer = null;
		try {
			// With fewer than two arguments it returns at once; the finally block then sees both
			// servers null and does nothing.
			if (args == null || args.length < 2) {
				LOG.debug("启动失败:无启动参数.");
				return;
			}
			// A non-numeric port throws NumberFormatException, which the catch below logs before
			// the finally block runs.
			UDP_SERVER_PORT = Integer.parseInt(args[0]);
			HTTP_SERVER_PORT = Integer.parseInt(args[1]);

			// 启动http服务
			httpServer = new HttpServer(HTTP_SERVER_PORT);
			// The anonymous Runnable can only capture a final local, hence this copy.
			final HttpServer _httpServer = httpServer;
			Thread httpServerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						_httpServer.start();
					} catch (InterruptedException e) {
						LOG.error("Exception", e);
					}
				}
			});
			// As a daemon, this thread does not keep the JVM alive, so the process lives only as
			// long as the main thread stays inside the UDP server's start.
			httpServerThread.setDaemon(true);
			httpServerThread.start();

			// 启动udp服务
			udpServer = new UdpServer(UDP_SERVER_PORT);
			udpServer.start();
		} catch(Exception e) {
			LOG.debug("启动失败:" + e.getMessage());
			LOG.error("Exception", e);
		} finally {
			if (udpServer != null) {
				udpServer.shutdown();
			}
			if (httpServer != null) {
				httpServer.shutdown();
			}
		}
	}

	private static void startHttpServer() throws IOException {
		// Binds the JDK's built-in server on fixed port 8888, independent of the arguments; a null
		// executor makes it use its default executor.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(8888), 0);
		server.createContext("/", new JdkHttpSeverHandler());
		server.setExecutor(null);
		server.start();
	}

}
