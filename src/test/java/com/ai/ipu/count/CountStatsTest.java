/*
 * Checks that CountStats continues the counters saved in the file named after the UDP port and
 * writes them back. With 5=7 and 6=1 on file, one increment of type 5 gives 8, a total of 9, and a
 * later save of 5=8 and 6=1.
 */
package com.ai.ipu.count;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class CountStatsTest {

	@Test
	public void countersGoOnFromTheSavedFileAndAreWrittenBack() throws Exception {
		File file = new File("ipu.count.4321.properties");
		Files.write(file.toPath(), "5=7\n6=1\n".getBytes(StandardCharsets.UTF_8));
		CountServer.setUDP_SERVER_PORT(4321);

		CountStats.getCounter("5").incrementAndGet();
		assertEquals(8, CountStats.takeCount("5"));
		assertEquals(9, CountStats.takeCounts());

		// Saved at once, then every PERIOD: wait for a save that holds the new total.
		Properties saved = new Properties();
		// Rereads the file every 200 ms, for up to PERIOD plus 5 s, and stops once it holds 5=8.
		for (long end = System.currentTimeMillis() + CountStats.PERIOD + 5000; !"8".equals(saved.getProperty("5")) && System.currentTimeMillis() < end; Thread.sleep(200)) {
			try (InputStream in = new FileInputStream(file)) {
				saved.load(in);
			}
		}
		assertEquals("8", saved.getProperty("5"));
		assertEquals("1", saved.getProperty("6"));
	}

}
