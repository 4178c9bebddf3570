/*
 * Checks KafkaConsumerConfig as loaded from the test classpath. Topic and table ipu_log_test come
 * after the four entries ipu_log_0 to ipu_log_3, and the group id ipu_count_test and the ZooKeeper
 * address are read. Message styles are looked up per topic: ipu_log_0 and ipu_log_test are json,
 * ipu_log_1 is text.
 */
package com.ai.ipu.count.consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The test classpath root holds consumer.properties: both the consumer bundle and the file merged
 * over the packaged message styles.
 */
public class KafkaConsumerConfigTest {

	@Test
	public void aRootBundleOverridesValuesAppendsTopicAndTableAndWinsMessageStyles() {
		assertArrayEquals(new String[] { "ipu_log_0", "ipu_log_1", "ipu_log_2", "ipu_log_3", "ipu_log_test" }, KafkaConsumerConfig.getTopics());
		assertArrayEquals(new String[] { "ipu_log_0", "ipu_log_1", "ipu_log_2", "ipu_log_3", "ipu_log_test" }, KafkaConsumerConfig.getTables());
		assertEquals("ipu_count_test", KafkaConsumerConfig.getGroupId());
		assertEquals("localhost:2181", KafkaConsumerConfig.getZkConnect());
		assertEquals("json", KafkaConsumerConfig.getMessageStyle("ipu_log_0"));
		assertEquals("text", KafkaConsumerConfig.getMessageStyle("ipu_log_1"));
		assertEquals("json", KafkaConsumerConfig.getMessageStyle("ipu_log_test"));
	}

}
