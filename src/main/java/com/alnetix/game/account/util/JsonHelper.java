package com.alnetix.game.account.util;

import com.google.gson.Gson;

public class JsonHelper {

	private static final Gson gson = new Gson();

	/**
	 * One shared Gson, safe for use by several threads.
	 */
	public static Gson getGson() {
		return gson;
	}
}
