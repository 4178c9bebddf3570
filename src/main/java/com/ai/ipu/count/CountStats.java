/*
 * Keeps one receive counter per log type in a concurrent map. When the class loads, it seeds the
 * counters from a properties file in the working directory and starts a timer that rewrites that
 * file every 30 seconds. The UDP handler increments counters through getCounter, and the HTTP
 * handler reads them as JSON through getStatsInfo. The file name embeds the UDP port, so different
 * ports keep separate files.
 */
package com.ai.ipu.count;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.file.PropertiesHelper;
import com.ai.ipu.basic.util.IpuUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CountStats {

	private static final transient Logger LOG = Logger.getLogger(CountStats.class);

	// 统计信息临时存储
	private static Map<String, AtomicInteger> countStatsMap = new ConcurrentHashMap<>();

	// 存盘间隔
	public final static int PERIOD = 30000;

	// counter存储文件名称
	private static final String IPU_COUNT_FILE = FileUtil.connectFilePath(new String[] { System.getProperty("user.dir"), "ipu.count." + CountServer.getUDP_SERVER_PORT() + ".properties" });

	static {
		// If initCounter throws, startSaveTask is skipped as well, so the class still loads but
		// counts are never written to disk.
		try {
			// counter初始化
			initCountStats();
		} catch (Exception e) {
			LOG.error("Exception:", e);
		}
	}

	private CountStats() {}

	/**
	 * Statistics initialization
	 *
	 * @throws Exception
	 */
	private static void initCountStats() throws Exception {
		// 初始化计数器
		initCounter();
		// 启动存盘任务
		startSaveTask();
	}

	/**
	 * 初始化计数器
	 *
	 * @throws IOException
	 */
	private static void initCounter() throws IOException {
		// With no file yet, counting starts from an empty map.
		if (!FileUtil.checkFile(IPU_COUNT_FILE)) {
			return;
		}
		PropertiesHelper prop = new PropertiesHelper(IPU_COUNT_FILE);
		Iterator<Object> it = prop.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			// Each value must parse as an int; one bad value throws and aborts the whole load.
			int historyCount = Integer.parseInt(prop.getProperty(key, "0"));
			countStatsMap.put(key, new AtomicInteger(historyCount));
		}
	}

	/**
	 * 启动定时存盘任务
	 */
	private static void startSaveTask() {
		// new Timer() runs on a non-daemon thread. A delay of 0 means the first save runs
		// immediately and writes the just-loaded counts back.
		Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					saveCount();
				} catch (Exception e) {
					// Catching here keeps one failed save from ending the timer's later runs.
					IpuUtility.error(e);
				}
			}
		}, 0, PERIOD);
	}

	/**
	 * 返回当前计数信息
	 *
	 * @return JSON格式的计数信息
	 */
	public static String getStatsInfo() {
		// The loop overwrites each entry with its plain int value, so a type "3" with 12 hits
		// renders as {"3":12}.
		JSONObject statsInfo = new JSONObject(countStatsMap);
		Iterator<String> it = countStatsMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			statsInfo.put(key, countStatsMap.get(key).intValue());
		}
		return statsInfo.toString();
	}

	/**
	 * 获取计数器
	 *
	 * @param logType
	 *            日志类型
	 * @return 计数器
	 */
	public static AtomicInteger getCounter(String logType) {
		// The lock is taken only on a miss. The second get under the lock makes two threads racing
		// on a new type share one counter, rather than one replacing the other and losing
		// increments.
		AtomicInteger atomic = countStatsMap.get(logType);
		if (atomic == null) {
			synchronized (countStatsMap) {
				atomic = countStatsMap.get(logType);
				if (atomic == null) {
					atomic = new AtomicInteger();
					countStatsMap.put(logType, atomic);
				}
			}
		}
		return atomic;
	}

	/**
	 * 取单个日志类型累计接收数
	 *
	 * @param logType
	 *            日志类型
	 * @return 指定类型的累计数量
	 * @throws Exception
	 */
	public static int takeCount(String logType) throws Exception {
		// Asking for an unknown type creates and stores a zero counter for it.
		return getCounter(logType).intValue();
	}

	/**
	 * 取总计数
	 *
	 * @return 所有日志类型的累计数量
	 * @throws Exception
	 */
	public static int takeCounts() throws Exception {
		int count = 0;
		Iterator<AtomicInteger> it = countStatsMap.values().iterator();
		while (it.hasNext()) {
			count += it.next().intValue();
		}
		return count;
	}

	/**
	 * 存盘
	 *
	 * @throws Exception
	 */
	private static void saveCount() throws Exception {
		FileOutputStream wr = null;
		try {
			// Opening the stream truncates the file, and each save writes every current counter
			// afresh; the finally block closes the stream even if store fails.
			wr = new FileOutputStream(IPU_COUNT_FILE);
			Properties properties = new Properties();
			Iterator<String> it = countStatsMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				properties.put(key, String.valueOf(countStatsMap.get(key).intValue()));
			}
			properties.store(wr, "");
		} finally {
			if (wr != null) {
				wr.close();
			}
		}
	}

}
