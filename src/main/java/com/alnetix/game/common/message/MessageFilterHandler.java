/*
 * Decides whether an incoming command is dropped. Commands listed in core config return false
 * without touching the session, and all others return the session's repeat-time check.
 */
package com.alnetix.game.common.message;

import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.session.Session;

import java.util.ArrayList;
import java.util.List;

public class MessageFilterHandler {

	private static MessageFilterHandler instance = null;
	private static List<Integer> messageList = null;

	private MessageFilterHandler() {

	}

	public static synchronized MessageFilterHandler getInstance() {
		if (instance == null) {
			instance = new MessageFilterHandler();
			messageList = new ArrayList<Integer>();
			// The value must be comma-separated integers with no spaces, since parseInt throws
			// NumberFormatException on " 2" or on an empty entry.
			String[] messageArray = CoreConfig.getInstance().getConfig("giveup.filter.protocol").split(",");
			for (String commandID : messageArray) {
				messageList.add(Integer.parseInt(commandID));
			}
		}
		return instance;
	}

	public boolean isFilterMessage(int commandID, Session session) {

		// 属于过滤器不接受的消息
		if (messageList.contains(commandID)) {
			return false;
		}

		return session.isGiveUpMessage(commandID);
	}

}
