/*
 * Event object whose source is the session it reports on.
 */
package com.alnetix.game.common.session;

import java.util.EventObject;

public class SessionEvent extends EventObject {

	public SessionEvent(Session session) {
		super(session);
	}

	public Session getSession() {
		return (Session) source;
	}
}
