/*
 * Lazily builds one shared configuration from core.properties through the BaseConfig constructor
 * and returns that same object on later calls.
 */
package com.alnetix.game.common.config;

/**
 * 核心配置资源
 */
public class CoreConfig extends BaseConfig {

	private static final String FILE_PATH = "core.properties";
	private static CoreConfig coreConfig;

	private CoreConfig() {
		super(FILE_PATH);
	}

	public static CoreConfig getInstance() {
		if (coreConfig == null) {
			coreConfig = new CoreConfig();
		}
		return coreConfig;
	}
}
