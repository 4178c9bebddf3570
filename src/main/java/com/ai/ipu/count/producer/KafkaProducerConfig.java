/*
 * Holds Kafka producer settings in static fields that are loaded once when the class is
 * initialized and then read through static getters. Settings come from a bundled default resource,
 * then from an optional custom resource named "producer", with this class passed to the loader
 * each time.
 */
package com.ai.ipu.count.producer;

import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

public class KafkaProducerConfig {
	private static final transient ILogger LOGGER = IpuLoggerFactory.createLogger(KafkaProducerConfig.class);

	private static String connect;
	private static String topic;
	/**
	 * Split form of topic, filled last in the static block; left null if loading fails first.
	 */
	private static String[] topics;
	private static String request_required_acks;
	private static String request_timeout_ms;
	private static String producer_type;
	private static String compression_codec;
	private static String message_send_max_retries;
	private static String queue_enqueue_timeout_ms;
	private static String queue_buffering_max_messages;
	private static String queue_buffering_max_ms;
	private static String batch_num_messages;

	
	static {
		try {
			ResourceBundleUtil.initialize("com/ai/ipu/count/producer/producer", KafkaProducerConfig.class);
			// The default topic must be captured before the custom load can overwrite the field.
			String _topics = topic;
			try {
				// 自定义配置初始化
				ResourceBundleUtil.initialize("producer", KafkaProducerConfig.class);
			} catch (Exception e) {
				LOGGER.debug("producer自定义配置文件未定义");
			}
			// custom topics are appended to the default ones
			if(!_topics.equals(topic)){
				// For example, default "a|b" and custom "c" give "a|b|c"; an identical custom
				// value is not duplicated.
				topic = _topics + "|" + topic;
			}
			// The pipe is escaped because split takes a regex, so "a|b|c" yields three topics.
			topics = topic.split("\\|");
		} catch (Exception e) {
			LOGGER.error("KafkaClientConfig loading error", e);
		}
	}

	public static String getConnect() {
		return connect;
	}

	public static String[] getTopics() {
		// Returns the shared array itself, not a copy.
		return topics;
	}

	public static String getRequestRequiredAcks() {
		return request_required_acks;
	}

	public static String getRequestTimeoutMs() {
		return request_timeout_ms;
	}

	public static String getProducerType() {
		return producer_type;
	}

	public static String getCompressionCodec() {
		return compression_codec;
	}

	public static String getMessageSendMaxRetries() {
		return message_send_max_retries;
	}

	public static String getQueueEnqueueTimeoutMs() {
		return queue_enqueue_timeout_ms;
	}

	public static String getQueueBufferingMaxMessages() {
		return queue_buffering_max_messages;
	}

	public static String getQueueBufferingMaxMs() {
		return queue_buffering_max_ms;
	}

	public static String getBatchNumMessages() {
		return batch_num_messages;
	}
}
