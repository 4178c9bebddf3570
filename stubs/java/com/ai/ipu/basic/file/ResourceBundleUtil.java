// Stand-in for the com.ai.ipu.basic library (the maker's own, not served): only the members this project calls.
package com.ai.ipu.basic.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

	private ResourceBundleUtil() {}

	/**
	 * 读取资源包，把与键同名的静态String字段设为键值；资源包不存在时抛出异常
	 */
	public static void initialize(String bundleName, Class<?> clazz) throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && bundle.containsKey(field.getName())) {
				field.setAccessible(true);
				field.set(null, bundle.getString(field.getName()));
			}
		}
	}

}
