// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.file;

import java.io.File;

public class FileUtil {

	private FileUtil() {}

	/**
	 * 用文件分隔符连接路径
	 */
	public static String connectFilePath(String[] paths) {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < paths.length; i++) {
			if (i > 0) {
				path.append(File.separator);
			}
			path.append(paths[i]);
		}
		return path.toString();
	}

	public static boolean checkFile(String path) {
		return new File(path).exists();
	}

}
