/*
 * Contract for anything that returns a configuration value by string key.
 */
package com.alnetix.game.common.config;

public interface Configurable {
	public String getConfig(String key);

	public String toString();
}
