/*
 * Session backed by a MINA IoSession, with a concurrent attribute map and creation and last-access
 * times in milliseconds that the session monitor reads. It also keeps a per-command record of when
 * each command was last accepted, used to drop repeats inside a configured window. The IoSession
 * is closed at most once, and write stamps outgoing messages with sequence 0.
 */
package com.alnetix.game.common.session;

import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.message.Message;
import com.alnetix.game.legend.util.DateUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.apache.mina.core.session.IoSession;

public class DefaultSession implements Session {

	private Logger logger = Logger.getLogger(DefaultSession.class);
	private String sessionId;
	private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	/**
	 * Maps command id to the DateUtils.getTimeSecond value from when that command was last
	 * accepted.
	 */
	private Map<Integer, Long> messageMap = new ConcurrentHashMap<Integer, Long>();
	private IoSession ioSession;
	private long createTime;
	private long accessTime;
	private AtomicBoolean closed = new AtomicBoolean(false);

	public DefaultSession(String sessionId) {
		this.sessionId = sessionId;
		this.createTime = System.currentTimeMillis();
		this.accessTime = System.currentTimeMillis();
	}

	public String getSessionId() {
		return sessionId;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	private void putMessageTime(int commandID) {
		messageMap.put(commandID, DateUtils.getTimeSecond());
	}

	private Long getMessageTime(int commandID) {
		return messageMap.get(commandID);
	}

	@Override
	public boolean isGiveUpMessage(int commandID) {

		// 判断是否在存储中
		Long messageTime = getMessageTime(commandID);
		// Example with giveup.message.time 3: a first call at time 100 stores 100 and returns
		// false. At 102 the gap of 2 is within 3, so it returns true and keeps 100. At 104 the gap
		// of 4 exceeds 3, so it stores 104 and returns false.
		if (messageTime == null) {
			putMessageTime(commandID);
		} else {
			// The setting is read on every repeat call, so a config change applies at once; a
			// non-numeric value throws NumberFormatException.
			int messageLiveTime = Integer.parseInt(CoreConfig.getInstance().getConfig("giveup.message.time"));
			if ((DateUtils.getTimeSecond() - messageTime) <= messageLiveTime) {
				return true;
			} else {
				putMessageTime(commandID);
			}
		}

		return false;
	}

	public Object removeAttribute(String key) {
		return attributes.remove(key);
	}

	public Iterator<String> getAttributeNames() {
		return attributes.keySet().iterator();
	}

	/**
	 * 关掉这次会话
	 */
	public void close() {
		// The flag makes the IoSession close only once, yet the debug line below is logged on
		// every call.
		if (closed.compareAndSet(false, true)) {
			try {
				if (ioSession != null && ioSession.isConnected()) {
					ioSession.close(true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("session close@" + this.getSessionId());
		}
	}

	public void write(Object message) {
		// A set but disconnected IoSession is closed and the write is refused with an exception.
		// setIoSession must have been called first, and the argument must be a Message.
		if (ioSession != null && !ioSession.isConnected()) {
			ioSession.close(true);
			throw new UnsupportedOperationException();
		}

		((Message) message).setSequence(0);
		ioSession.write(message);
	}

	/**
	 * Produces, for example, DefaultSession[sessionId=S1 level=3], with one space-separated
	 * key=value per attribute.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().getSimpleName()).append("[");
		buf.append("sessionId=").append(sessionId);
		Iterator<Map.Entry<String, Object>> it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			buf.append(" ");
			Map.Entry<String, Object> entry = it.next();
			buf.append(entry.getKey()).append("=").append(entry.getValue());
		}
		buf.append("]");
		return buf.toString();
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void resetCreateTime() {
		this.createTime = System.currentTimeMillis();
	}

	public long getAccessTime() {
		return accessTime;
	}

	public void resetAccessTime() {
		this.accessTime = System.currentTimeMillis();
	}

}
