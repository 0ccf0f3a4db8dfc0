package com.alnetix.game.legend.util;

public class DateUtils {

	/**
	 * 当前时间(秒)
	 */
	public static long getTimeSecond() {
		// Integer division truncates, so 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}
}
