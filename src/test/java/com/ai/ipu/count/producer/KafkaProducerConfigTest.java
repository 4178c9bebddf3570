package com.ai.ipu.count.producer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The test classpath root holds a producer bundle that overrides connect and adds a topic.
 */
public class KafkaProducerConfigTest {

	@Test
	public void aRootBundleOverridesValuesAndAppendsItsTopic() {
		// The root bundle's ipu_log_test follows the packaged topics; connect points at the broker
		// CountServerTest starts on port 19092.
		assertArrayEquals(new String[] { "ipu_log_0", "ipu_log_1", "ipu_log_2", "ipu_log_3", "ipu_log_test" }, KafkaProducerConfig.getTopics());
		assertEquals("127.0.0.1:19092", KafkaProducerConfig.getConnect());
		assertEquals("sync", KafkaProducerConfig.getProducerType());
	}

}
