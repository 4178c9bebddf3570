/*
 * Sends log lines to Kafka through a single producer of the kafka.javaapi client, built from the
 * settings in KafkaProducerConfig when the class loads. send uses the log type as an index into
 * the configured topic list and sends the message without a key.
 */
package com.ai.ipu.count.producer;

import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

/**
 * 日志入kafka：按日志类型选择topic
 */
public class KafkaProducer {

	/**
	 * Built in the static initializer, so a failure here surfaces as ExceptionInInitializerError
	 * when the class is first used.
	 */
	private static final Producer<String, String> producer = createProducer();

	private KafkaProducer() {}

	private static Producer<String, String> createProducer() {
		Properties props = new Properties();
		props.put("metadata.broker.list", KafkaProducerConfig.getConnect());
		props.put("serializer.class", "kafka.serializer.StringEncoder");
		props.put("request.required.acks", KafkaProducerConfig.getRequestRequiredAcks());
		props.put("request.timeout.ms", KafkaProducerConfig.getRequestTimeoutMs());
		props.put("producer.type", KafkaProducerConfig.getProducerType());
		props.put("compression.codec", KafkaProducerConfig.getCompressionCodec());
		props.put("message.send.max.retries", KafkaProducerConfig.getMessageSendMaxRetries());
		props.put("queue.enqueue.timeout.ms", KafkaProducerConfig.getQueueEnqueueTimeoutMs());
		props.put("queue.buffering.max.messages", KafkaProducerConfig.getQueueBufferingMaxMessages());
		props.put("queue.buffering.max.ms", KafkaProducerConfig.getQueueBufferingMaxMs());
		props.put("batch.num.messages", KafkaProducerConfig.getBatchNumMessages());
		return new Producer<String, String>(new ProducerConfig(props));
	}

	/**
	 * 发送到该日志类型的topic：topic列表按日志类型排序
	 */
	public static void send(int logType, String message) {
		// With topics {ipu_log_0, ipu_log_1, ipu_log_2}, type 2 goes to ipu_log_2, while a
		// negative type or type 3 throws ArrayIndexOutOfBoundsException.
		producer.send(new KeyedMessage<String, String>(KafkaProducerConfig.getTopics()[logType], message));
	}

}
