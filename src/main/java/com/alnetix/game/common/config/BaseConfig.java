/*
 * Loads one properties resource from the class path when the object is built, then answers key
 * lookups from it; any failure to load, including a missing resource, surfaces as
 * InitializeException.
 */
package com.alnetix.game.common.config;

import com.alnetix.game.common.exception.InitializeException;

import java.io.InputStream;
import java.util.Properties;

/**
 * 从classpath读取的properties配置资源
 */
public class BaseConfig implements Configurable {

	private String filePath;
	private Properties properties = new Properties();

	public BaseConfig(String filePath) {
		this.filePath = filePath;
		try {
			InputStream in = getClass().getClassLoader().getResourceAsStream(filePath);
			// A missing resource gives a null stream, so load throws here and the catch wraps the
			// error together with the file path.
			properties.load(in);
			in.close();
		} catch (Exception e) {
			throw new InitializeException("load config " + filePath + " failed", e);
		}
	}

	/**
	 * Returns null for a missing key.
	 */
	public String getConfig(String key) {
		return properties.getProperty(key);
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + filePath + "]";
	}
}
