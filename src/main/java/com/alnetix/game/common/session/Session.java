/*
 * Contract for a client session: attributes, closing, writing messages, the underlying MINA
 * IoSession, creation and access times, and the repeat-command check that decides whether a
 * command is dropped.
 */
package com.alnetix.game.common.session;

import java.util.Iterator;

import org.apache.mina.core.session.IoSession;

public interface Session {

	public String getSessionId();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public Object removeAttribute(String key);

	public Iterator<String> getAttributeNames();

	public void close();

	public void write(Object message);

	public IoSession getIoSession();

	public void setIoSession(IoSession ioSession);

	public long getCreateTime();

	public void resetCreateTime();

	public long getAccessTime();

	public void resetAccessTime();

	/** 判断消息是否要放弃 */
	public boolean isGiveUpMessage(int commandID);
}
