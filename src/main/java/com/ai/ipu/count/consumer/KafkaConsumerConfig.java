/*
 * Loads Kafka consumer settings into static fields when the class loads.
 * ResourceBundleUtil.initialize runs first with the bundled "consumer" resource and then with an
 * optional outer one. The topic and table fields are read back after each call, joined with "|"
 * when they differ, and split into arrays. Message styles come from the bundled
 * consumer.properties, overlaid by an outer consumer.properties if one loads. Everything else is
 * served by plain getters.
 */
package com.ai.ipu.count.consumer;

import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.util.Map;

/**
 * Kafka consumer 配置
 */
public final class KafkaConsumerConfig {

	protected final static transient ILogger LOGGER = IpuLoggerFactory.createLogger(KafkaConsumerConfig.class);

	// zookeeper topic-table
	private static String topic;
	/**
	 * One entry per "|"-separated name in topic and table.
	 */
	private static String[] topics;
	private static String table;
	private static String[] tables;

	// 消息处理方式  topic-style
	private static Map<String, String> messageStyles = null;

	// 指定数据源
	private static String data_source;

	// 指定Consumer的group id:同一class内多个parallel的id必须相同
	private static String group_id;
	// zk连接字 ip：port/service
	private static String zk_connect;

	// socket 等待请求响应的超时时间
	private static String socket_timeout_ms;

	// socket 读取消息的缓冲区大小 字节
	private static String socket_receive_buffer_bytes;

	// 读取消息的最大数据量
	private static String fetch_message_max_bytes;

	// zk sessions timeout
	private static String zookeeper_session_timeout_ms;
	// zk connection timeout
	private static String zookeeper_connection_timeout_ms;
	// zk 超前的follower可以落后的leader
	private static String zookeeper_sync_time_ms;

	// offset自动提交
	private static String auto_commit_enable;
	// offset自动提交的时间间隔
	private static String auto_commit_interval_ms;

	// 在consumer接收处理数据时，为提高未处理的作为chunk缓冲到队列中的容量
	private static String queued_max_message_chunks;

	// zk再平衡最大的重试次数
	private static String rebalance_max_retries;

	// 最小的数据量才执行fetch
	private static String fetch_min_bytes;

	// 再平衡重试步骤间隔
	private static String rebalance_backoff_ms;
	// 刷新leader步骤间隔
	private static String refresh_leader_backoff_ms;

	// 当Zookeeper中没有offset值时的处理方式
	private static String auto_offset_reset;

	// 等待指定时间无消息，则抛出异常
	private static String consumer_timeout_ms;

	// 客户端名
	private static String client_id;

	static {

		// Any failure in this block is only logged, leaving the later fields unset;
		// getMessageStyle then throws NullPointerException because messageStyles stays null.
		try {
			// 外层配置
			ResourceBundleUtil.initialize("com/ai/ipu/count/consumer/consumer", KafkaConsumerConfig.class);

			// 外层Topic
			String _topics = topic;
			// 外层Table
			String _tables = table;

			// 内层配置
			try {
				// A missing outer resource is logged at debug level only, keeping the bundled
				// values.
				ResourceBundleUtil.initialize("consumer", KafkaConsumerConfig.class);
			} catch (Exception e) {
				LOGGER.debug("consumer自定义配置文件未定义");
			}
			// Example: bundled topic "a" and outer topic "b" give "a|b"; equal values stay as they
			// are. A null _topics throws here and lands in the outer catch.
			if (!_topics.equals(topic)) {
				topic = _topics + "|" + topic;
			}
			if (!_tables.equals(table)) {
				table = _tables + "|" + table;
			}
			// The bar is escaped because split takes a regex; "a|b" becomes ["a", "b"].
			topics = topic.split("\\|");
			tables = table.split("\\|");

			// consumer properties文件
			PropertiesHelper defaultConfig = new PropertiesHelper("com/ai/ipu/count/consumer/consumer.properties");
			PropertiesHelper config = null;
			// If the outer file fails to load, the bundled defaults are used alone.
			try {
				config = new PropertiesHelper("consumer.properties");
			} catch (Exception e) {
				LOGGER.error("ZookeeperClientConfig loading error", e);
			}
			// 合并
			if (config != null) {
				// putAll lets every key in the outer file override the bundled value.
				defaultConfig.putAll(config);
			}

			// The map holds all merged properties, not only style keys.
			messageStyles = defaultConfig.getProMap();
		} catch (Exception e) {
			LOGGER.error("ZookeeperClientConfig loading error", e);
		}
	}

	private KafkaConsumerConfig() {
	}

	public static String[] getTopics() {
		return topics;
	}

	public static String[] getTables() {
		return tables;
	}

	public static String getMessageStyle(String topic) {
		// Topic "log1" is looked up as "message.style.log1"; this returns null when that key is
		// absent.
		return messageStyles.get("message.style." + topic);
	}

	/**
	 * These getters hand back the raw strings, so callers must parse the numeric settings
	 * themselves.
	 */
	public static String getDataSource() {
		return data_source;
	}

	public static String getZkConnect() {
		return zk_connect;
	}

	public static String getGroupId() {
		return group_id;
	}

	public static String getSocketTimeoutMs() {
		return socket_timeout_ms;
	}

	public static String getSocketReceiveBufferBytes() {
		return socket_receive_buffer_bytes;
	}

	public static String getFetchMessageMaxBytes() {
		return fetch_message_max_bytes;
	}

	public static String getZookeeperSessionTimeoutMs() {
		return zookeeper_session_timeout_ms;
	}

	public static String getZookeeperConnectionTimeoutMs() {
		return zookeeper_connection_timeout_ms;
	}

	public static String getZookeeperSyncTimeMs() {
		return zookeeper_sync_time_ms;
	}

	public static String getAutoCommitEnable() {
		return auto_commit_enable;
	}

	public static String getAutoCommitIntervalMs() {
		return auto_commit_interval_ms;
	}

	public static String getQueuedMaxMessageChunks() {
		return queued_max_message_chunks;
	}

	public static String getRebalanceMaxRetries() {
		return rebalance_max_retries;
	}

	public static String getFetchMinBytes() {
		return fetch_min_bytes;
	}

	public static String getRebalanceBackoffMs() {
		return rebalance_backoff_ms;
	}

	public static String getRefreshLeaderBackoffMs() {
		return refresh_leader_backoff_ms;
	}

	public static String getAutoOffsetReset() {
		return auto_offset_reset;
	}

	public static String getConsumerTimeoutMs() {
		return consumer_timeout_ms;
	}

	public static String getClientId() {
		return client_id;
	}

}
