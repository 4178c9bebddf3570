/*
 * Runs CountServer.main end to end. An in-process ZooKeeper and Kafka broker start first, then
 * main runs on a daemon thread with free UDP and HTTP ports, and setup waits until the UDP port is
 * taken. Tests send type###text datagrams and check the counts at /stats, the CountStats counters
 * and each type's topic, or the failure messages logged for bad arguments. All tests share the
 * servers, the UDP socket and the counters.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.count.producer.KafkaProducerConfig;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import kafka.api.FetchRequestBuilder;
import kafka.javaapi.consumer.SimpleConsumer;
import kafka.message.MessageAndOffset;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CountServer.main against ZooKeeper and a Kafka broker started in-process; the test producer
 * bundle points connect at the broker's port.
 */
public class CountServerTest {

	private static final int BROKER_PORT = 19092;

	private static ServerCnxnFactory zookeeper;
	private static KafkaServerStartable broker;
	private static DatagramSocket udp;
	private static int httpPort;

	@BeforeClass
	public static void startServers() throws Exception {
		File zkDir = Files.createTempDirectory(Paths.get(""), "zookeeper").toFile();
		zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 16);
		zookeeper.startup(new ZooKeeperServer(zkDir, zkDir, 2000));
		Properties props = new Properties();
		props.put("broker.id", "0");
		props.put("host.name", "127.0.0.1");
		props.put("port", String.valueOf(BROKER_PORT));
		props.put("zookeeper.connect", "127.0.0.1:" + zookeeper.getLocalPort());
		props.put("log.dirs", Files.createTempDirectory(Paths.get(""), "kafka").toString());
		broker = new KafkaServerStartable(new KafkaConfig(props));
		broker.startup();

		final int udpPort;
		// Free ports are found by binding port 0 and releasing the sockets before main binds the
		// same numbers.
		try (DatagramSocket socket = new DatagramSocket(0); ServerSocket server = new ServerSocket(0)) {
			udpPort = socket.getLocalPort();
			httpPort = server.getLocalPort();
		}
		Thread main = new Thread(() -> CountServer.main(new String[] { String.valueOf(udpPort), String.valueOf(httpPort) }));
		main.setDaemon(true);
		main.start();

		// A datagram without "###" is dropped by the server; while nothing is bound yet, the
		// kernel answers it with port unreachable.
		udp = new DatagramSocket();
		// Connecting is what lets the port-unreachable reply surface as PortUnreachableException
		// on receive.
		udp.connect(InetAddress.getLoopbackAddress(), udpPort);
		udp.setSoTimeout(200);
		// Sends up to 300 probes. A refused probe means the port is not bound yet, so the loop
		// waits 100 ms and retries; a 200 ms timeout means the server took the probe. If every
		// probe is refused, the loop just ends.
		for (int i = 0; i < 300; i++) {
			send("no marker");
			try {
				udp.receive(new DatagramPacket(new byte[16], 16));
			} catch (PortUnreachableException e) {
				Thread.sleep(100);
			} catch (SocketTimeoutException e) {
				break;
			}
		}
	}

	@AfterClass
	public static void stopServers() {
		broker.shutdown();
		zookeeper.shutdown();
	}

	@Test
	public void datagramsGoToTheTopicOfTheirTypeAndAreCounted() throws Exception {
		send("1###first");
		send("1###second");
		send("2###third");

		// Waits on the last type sent. The exact counts 2 and 1, and reading each topic from
		// offset 0, hold only while no other test uses types 1 and 2.
		awaitCount("2", 1);
		JSONObject stats = new JSONObject(get(httpPort, "/stats"));
		assertEquals(2, stats.getInt("1"));
		assertEquals(1, stats.getInt("2"));
		String[] topics = KafkaProducerConfig.getTopics();
		assertEquals(Arrays.asList("1###first", "1###second"), read(topics[1]));
		assertEquals(Arrays.asList("2###third"), read(topics[2]));
	}

	@Test
	public void aTypeThatIsNotANumberIsNotCountedAndCountingGoesOn() throws Exception {
		// takeCounts is the total over all types. The non-numeric type must add nothing and type 3
		// adds one, so e.g. 12 before becomes 13.
		int before = CountStats.takeCounts();
		send("x###not a number");
		send("3###next");

		awaitCount("3", 1);
		assertEquals(before + 1, CountStats.takeCounts());
	}

	/**
	 * One argument gives the missing-arguments message, and "abc" fails the port parse with its
	 * NumberFormatException message logged. Binding TCP and UDP sockets on the port afterwards
	 * would throw BindException if main had bound it, and the timeout catches main blocking.
	 */
	@Test(timeout = 10000)
	public void startWithoutBothPortsOrWithABadPortLogsAndBindsNothing() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getLogger(CountServer.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		int port;
		try (ServerSocket server = new ServerSocket(0)) {
			port = server.getLocalPort();
		}
		CountServer.main(new String[] { String.valueOf(port) });
		assertTrue(log.toString().contains("启动失败:无启动参数."));
		CountServer.main(new String[] { "abc", String.valueOf(port) });
		assertTrue(log.toString().contains("启动失败:For input string: \"abc\""));
		new ServerSocket(port).close();
		new DatagramSocket(port).close();
	}

	private static void send(String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		udp.send(new DatagramPacket(body, body.length));
	}

	private static String get(int port, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * Polls every 200 ms up to 100 times, about 20 s, and returns quietly on timeout, leaving the
	 * assertions that follow to fail.
	 */
	private static void awaitCount(String type, int count) throws Exception {
		for (int i = 0; i < 100 && CountStats.takeCount(type) < count; i++) {
			Thread.sleep(200);
		}
	}

	/**
	 * Fetches partition 0 from offset 0, at most 65536 bytes, and decodes each payload as UTF-8;
	 * the consumer is closed even when the fetch throws.
	 */
	private static List<String> read(String topic) {
		SimpleConsumer consumer = new SimpleConsumer("127.0.0.1", BROKER_PORT, 10000, 65536, "test");
		try {
			List<String> messages = new ArrayList<>();
			for (MessageAndOffset message : consumer.fetch(new FetchRequestBuilder().clientId("test").addFetch(topic, 0, 0L, 65536).build()).messageSet(topic, 0)) {
				ByteBuffer payload = message.message().payload();
				byte[] bytes = new byte[payload.remaining()];
				payload.get(bytes);
				messages.add(new String(bytes, StandardCharsets.UTF_8));
			}
			return messages;
		} finally {
			consumer.close();
		}
	}

}
