/*
 * Callbacks the session manager invokes when a session is created, accessed or closed.
 */
package com.alnetix.game.common.session;

import java.util.EventListener;

public interface SessionEventListener extends EventListener {

	public void sessionCreated(SessionEvent event);

	public void sessionAccessed(SessionEvent event);

	public void sessionClosed(SessionEvent event);
}
