package com.alnetix.game.common.action;

import com.alnetix.game.common.message.Message;
import com.alnetix.game.common.session.Session;

/**
 * The game's handler of one command id, declared as a Spring bean.
 */
public interface Action {

	public int getCommandId();

	/** 该命令的空消息, filled by decodeHeader and decode */
	public Message newMessage();

	public void execute(Message message, Session session) throws Exception;
}
