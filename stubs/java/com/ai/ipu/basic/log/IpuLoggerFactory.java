// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.log;

import org.apache.log4j.Logger;

public class IpuLoggerFactory {

	private IpuLoggerFactory() {}

	/**
	 * 返回交给log4j的日志器
	 */
	public static ILogger createLogger(Class<?> clazz) {
		final Logger logger = Logger.getLogger(clazz);
		return new ILogger() {
			@Override
			public void debug(String message) {
				logger.debug(message);
			}

			@Override
			public void error(String message, Throwable t) {
				logger.error(message, t);
			}
		};
	}

}
