/*
 * Echoes a message's text back under the action's command id, which is whatever the setter was
 * given, stamped with the receiving session's id and written to that session.
 */
package com.alnetix.game.common;

import com.alnetix.game.common.action.Action;
import com.alnetix.game.common.message.Message;
import com.alnetix.game.common.session.Session;

/**
 * A game action that answers with its text, stamped with the session id.
 */
public class TestAction implements Action {

	private int commandId;

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Message newMessage() {
		return new TestMessage();
	}

	public void execute(Message message, Session session) throws Exception {
		// The cast holds because newMessage supplied the instance that the decoder filled.
		TestMessage reply = new TestMessage(commandId, ((TestMessage) message).text);
		reply.setSessionId(session.getSessionId());
		session.write(reply);
	}
}
