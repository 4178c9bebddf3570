// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.util;

import org.apache.log4j.Logger;

public class IpuUtility {

	private static final Logger LOG = Logger.getLogger(IpuUtility.class);

	private IpuUtility() {}

	public static void error(Exception e) {
		LOG.error(e.getMessage(), e);
	}

}
