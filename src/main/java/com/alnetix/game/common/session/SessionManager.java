/*
 * Keeps all live sessions by id and notifies registered listeners of creation, access and closing.
 * A daemon monitor thread removes sessions past their idle or total lifetime every ten seconds.
 * getInstance creates the single manager and starts the monitor, and the idle and live limits stay
 * at zero, meaning unlimited, until set. Sessions enter through createSession or updateSession and
 * leave through removeSession, removeServerSession or the monitor.
 */
package com.alnetix.game.common.session;

import com.alnetix.game.common.exception.InitializeException;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SessionManager {

	private Logger logger = Logger.getLogger(getClass());

	private List<SessionEventListener> listeners;
	/**
	 * Keyed by session id. As a ConcurrentHashMap it lets the monitor iterate while other threads
	 * add or remove entries without ConcurrentModificationException.
	 */
	private Map<String, Session> sessionMap;
	private long timeToIdle;
	private long timeToLive;
	private Thread monitor = new Thread(new Monitor());

	private static SessionManager sessionManager;

	private SessionManager() {
	}

	public static synchronized SessionManager getInstance() {
		if (sessionManager == null) {
			sessionManager = new SessionManager();
			sessionManager.init();
		}
		return sessionManager;
	}

	private void init() {
		try {
			listeners = new CopyOnWriteArrayList<SessionEventListener>();
			sessionMap = new ConcurrentHashMap<String, Session>();
			timeToIdle = 0;
			timeToLive = 0;
			// a daemon, so that a failed start still ends the program
			monitor.setDaemon(true);
			monitor.start();
		} catch (Exception ex) {
			throw new InitializeException("sessionManager init failed!", ex);
		}
	}

	public Session createSession() {
		// The id is generated and checked against existing keys first, then the session is stored
		// before listeners are told.
		Session session = new DefaultSession(generateSessionId());
		sessionMap.put(session.getSessionId(), session);
		fireSessionCreated(session);
		return session;
	}

	public Session getSession(String sessionId) {
		Session session = sessionMap.get(sessionId);
		if (session != null) {
			// A successful lookup counts as activity, so it keeps the session clear of the idle
			// limit.
			session.resetAccessTime();
			fireSessionAccessed(session);
		}
		return session;
	}

	public Session updateSession(Session session) {
		if (session != null) {
			sessionMap.put(session.getSessionId(), session);
			session.resetAccessTime();
			fireSessionAccessed(session);
		}
		return session;
	}

	public void removeSession(String sessionId) {
		Session session = sessionMap.get(sessionId);
		if (session != null) {
			// The session is removed before it is closed and before listeners hear of it; an
			// unknown id does nothing.
			sessionMap.remove(sessionId);
			session.close();
			fireSessionClosed(session);
		}
	}

	/**
	 * Same removal and close as removeSession, but listeners get no sessionClosed event.
	 */
	public void removeServerSession(String sessionId) {
		Session session = sessionMap.get(sessionId);
		if (session != null) {
			sessionMap.remove(sessionId);
			session.close();
		}
	}

	private void fireSessionAccessed(Session session) {
		Iterator<SessionEventListener> it = listeners.iterator();
		while (it.hasNext()) {
			SessionEventListener listener = it.next();
			listener.sessionAccessed(new SessionEvent(session));
		}
	}

	private void fireSessionClosed(Session session) {
		Iterator<SessionEventListener> it = listeners.iterator();
		while (it.hasNext()) {
			SessionEventListener listener = it.next();
			listener.sessionClosed(new SessionEvent(session));
		}
	}

	private void fireSessionCreated(Session session) {
		Iterator<SessionEventListener> it = listeners.iterator();
		while (it.hasNext()) {
			SessionEventListener listener = it.next();
			listener.sessionCreated(new SessionEvent(session));
		}
	}

	public void addSessionEventListener(SessionEventListener listener) {
		listeners.add(listener);
	}

	public void removeSessionEventListener(SessionEventListener listener) {
		listeners.remove(listener);
	}

	public long getTimeToIdle() {
		// Reads through the static instance, which is this object when the manager comes from
		// getInstance.
		return sessionManager.timeToIdle;
	}

	public void setTimeToIdle(long timeToIdle) {
		sessionManager.timeToIdle = timeToIdle;
	}

	public long getTimeToLive() {
		return sessionManager.timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		sessionManager.timeToLive = timeToLive;
	}

	/**
	 * Builds S plus ten random characters, each a digit or uppercase letter, for example
	 * SA3F09KQ2ZB, and repeats until no stored session has that id.
	 */
	protected synchronized String generateSessionId() {
		int n = 10;
		char[] ascii = new char[n];
		Random random = new SecureRandom();
		String result = null;
		do {
			for (int i = 0; i < n; i++) {
				int asc = 47;
				switch (random.nextInt(2)) {
				case 0:
					asc = random.nextInt(10) + 48;
					break;
				case 1:
					asc = random.nextInt(26) + 65;
					break;
				case 2:
					asc = random.nextInt(26) + 97;
					break;
				}
				ascii[i] = (char) asc;
			}
			result = new StringBuilder("S").append(new String(ascii)).toString();
		} while (sessionMap.containsKey(result));
		return result;
	}

	class Monitor implements Runnable {

		public void run() {
			while (true) {
				Iterator<Session> it = sessionMap.values().iterator();
				while (it.hasNext()) {
					Session session = it.next();
					// Times are in milliseconds. With timeToIdle 60000, a session last accessed 61
					// seconds ago is removed, and since the scan runs every ten seconds, removal
					// can lag the limit by up to that long.
					if ((timeToIdle != 0) && System.currentTimeMillis() - session.getAccessTime() > timeToIdle) {
						removeSession(session.getSessionId());
					}
					if ((timeToLive != 0) && (System.currentTimeMillis() - session.getCreateTime()) > timeToLive) {
						// If both limits are exceeded, the second removeSession finds nothing and
						// does nothing, so a session closes once.
						removeSession(session.getSessionId());
					}
				}
				logger.info(new StringBuilder("session manager acount: ").append(sessionMap.size()).append(" sessions").toString());
				try {
					Thread.sleep(10000);// 休眠10秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
