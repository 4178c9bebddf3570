// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.file;

import java.io.File;

public class FileUtil {

	private FileUtil() {}

	/**
	 * 用文件分隔符连接路径
	 */
	public static String connectFilePath(String[] paths) {
		return String.join(File.separator, paths);
	}

	public static boolean checkFile(String path) {
		return new File(path).exists();
	}

}
