/*
 * Keeps a game Session beside each MINA connection, linked through the session id stored as a
 * connection attribute; closing the connection removes the Session, and each decoded message is
 * checked by MessageFilterHandler for its session and then either dispatched or dropped.
 */
package com.alnetix.game.common.main;

import com.alnetix.game.common.action.ActionDispatcher;
import com.alnetix.game.common.message.Message;
import com.alnetix.game.common.message.MessageFilterHandler;
import com.alnetix.game.common.session.Session;
import com.alnetix.game.common.session.SessionManager;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Joins each connection to a Session and hands its messages to the ActionDispatcher.
 */
public class MinaServerHandler extends IoHandlerAdapter {

	private static final String SESSION_ID = "sessionId";
	private Logger logger = Logger.getLogger(getClass());

	public void sessionCreated(IoSession ioSession) {
		Session session = SessionManager.getInstance().createSession();
		session.setIoSession(ioSession);
		// Only the id is stored, so each later event looks the Session up again in the
		// SessionManager.
		ioSession.setAttribute(SESSION_ID, session.getSessionId());
	}

	public void sessionClosed(IoSession ioSession) {
		SessionManager.getInstance().removeSession((String) ioSession.getAttribute(SESSION_ID));
	}

	public void messageReceived(IoSession ioSession, Object object) throws Exception {
		Message message = (Message) object;
		Session session = SessionManager.getInstance().getSession((String) ioSession.getAttribute(SESSION_ID));
		// A filtered message is logged and dropped without any reply.
		if (MessageFilterHandler.getInstance().isFilterMessage(message.getCommandId(), session)) {
			logger.info("message " + message.getCommandId() + " given up@" + session.getSessionId());
			return;
		}
		// Every message that reaches this point has an action, since the decoder drops frames
		// whose command id the dispatcher doesn't know.
		ActionDispatcher.getInstance().dispatch(message, session);
	}

	public void exceptionCaught(IoSession ioSession, Throwable cause) {
		// Only logs the error; the connection is not closed here.
		logger.error("session error@" + ioSession.getAttribute(SESSION_ID), cause);
	}
}
