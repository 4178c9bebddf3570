// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * 先读该路径的文件，没有则读同名的classpath资源，都没有则抛出异常
	 */
	public PropertiesHelper(String path) throws IOException {
		InputStream in = new File(path).isFile() ? new FileInputStream(path) : PropertiesHelper.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public Map<String, String> getProMap() {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : stringPropertyNames()) {
			map.put(key, getProperty(key));
		}
		return map;
	}

}
