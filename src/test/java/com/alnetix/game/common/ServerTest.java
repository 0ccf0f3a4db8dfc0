/*
 * Talks to the running server over real sockets, framing requests the way MessageDecoder expects
 * and reading replies the way MessageEncoder writes them; a listener registered once records the
 * sessions created and the session ids closed, and the tests poll these to see when the server has
 * acted.
 */
package com.alnetix.game.common;

import static org.junit.Assert.*;

import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.main.AppContext;
import com.alnetix.game.common.main.Application;
import com.alnetix.game.common.message.MessageCenter;
import com.alnetix.game.common.session.Session;
import com.alnetix.game.common.session.SessionEvent;
import com.alnetix.game.common.session.SessionEventListener;
import com.alnetix.game.common.session.SessionManager;
import com.alnetix.game.legend.application.onlinecenter.OnlineCenter;
import com.alnetix.game.legend.application.onlinecenter.OnlineRole;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running server, with clients on loopback.
 */
public class ServerTest {

	/**
	 * Copy-on-write lists, because the listener adds to them from server threads while the test
	 * threads read them.
	 */
	private static final List<Session> created = new CopyOnWriteArrayList<Session>();
	private static final List<String> closed = new CopyOnWriteArrayList<String>();
	private static SessionManager sessionManager;

	@BeforeClass
	public static void start() {
		// The tests rely on this call to bring up the server they connect to.
		Application.getInstance();
		sessionManager = SessionManager.getInstance();
		sessionManager.addSessionEventListener(new SessionEventListener() {
			public void sessionCreated(SessionEvent event) {
				created.add(event.getSession());
			}

			public void sessionAccessed(SessionEvent event) {
			}

			public void sessionClosed(SessionEvent event) {
				closed.add(event.getSession().getSessionId());
			}
		});
	}

	static Socket connect() throws Exception {
		Socket socket = new Socket("127.0.0.1", Integer.parseInt(CoreConfig.getInstance().getConfig("mina_port")));
		// A 5 s read timeout makes a missing reply fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		return socket;
	}

	static void send(Socket socket, int commandId, String text) throws Exception {
		// Header and body are built in memory first, so the 4-byte length can be written ahead of
		// them.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		TestMessage message = new TestMessage(commandId, text);
		message.encodeHeader(new DataOutputStream(bos));
		message.encode(new DataOutputStream(bos));
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(bos.size());
		out.write(bos.toByteArray());
		out.flush();
	}

	static TestMessage read(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		// Mirrors MessageDecoder: a 4-byte length, then a frame whose header and body decode into
		// a TestMessage.
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frame));
		TestMessage message = new TestMessage();
		message.decodeHeader(dis);
		message.decode(dis);
		return message;
	}

	/** Learns the session id from a reply to the listed command. */
	static String sessionIdOf(Socket socket) throws Exception {
		// Command 1002 passes the repeat filter every time, so this can be called more than once
		// on the same connection.
		send(socket, 1002, "who");
		return read(socket).getSessionId();
	}

	static void awaitClosed(String sessionId, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		// Polls every 50 ms; with millis 0 the deadline is already reached, so the closed list is
		// checked only once.
		while (!closed.contains(sessionId) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(sessionId + " closed", closed.contains(sessionId));
	}

	@Test
	public void connectGetsSessionAndDisconnectRemovesIt() throws Exception {
		Socket client = connect();
		String sessionId = sessionIdOf(client);
		// Ids are an S followed by ten digits or capital letters.
		assertTrue(sessionId, sessionId.matches("S[0-9A-Z]{10}"));
		Session session = sessionManager.getSession(sessionId);
		assertTrue(created.contains(session));
		assertTrue(session.getIoSession().isConnected());
		client.close();
		awaitClosed(sessionId, 5000);
		assertNull(sessionManager.getSession(sessionId));
	}

	@Test
	public void actionRepliesWithSequenceZeroAndUnknownCommandIsSkipped() throws Exception {
		Socket client = connect();
		// The decoder drops the 9999 frame, so the first reply read must be the one for 1001, and
		// the connection stays usable.
		send(client, 9999, "nobody");
		send(client, 1001, "hello");
		TestMessage reply = read(client);
		assertEquals(1001, reply.getCommandId());
		assertEquals(0, reply.getSequence());
		assertEquals("hello", reply.text);
		client.close();
	}

	@Test
	public void repeatIsGivenUpUnlessListed() throws Exception {
		Socket client = connect();
		send(client, 1001, "a");
		send(client, 1001, "b");
		send(client, 1002, "c");
		send(client, 1002, "d");
		// Had b not been dropped, this second read would return it instead of c.
		assertEquals("a", read(client).text);
		assertEquals("c", read(client).text);
		assertEquals("d", read(client).text);
		client.close();
	}

	@Test
	public void monitorClosesIdleAndOldSessions() throws Exception {
		Socket idle = connect();
		Socket busy = connect();
		String idleId = sessionIdOf(idle);
		String busyId = sessionIdOf(busy);
		// Short limits, so that the test expects the session monitor to close both sessions before
		// the 20 s deadline below.
		sessionManager.setTimeToIdle(1000);
		sessionManager.setTimeToLive(3000);
		try {
			// busy keeps its access time fresh, so only its age can close it
			long deadline = System.currentTimeMillis() + 20000;
			while (!closed.contains(busyId) && System.currentTimeMillis() < deadline) {
				send(busy, 1002, "ping");
				Thread.sleep(200);
			}
			// A millis of 0 checks at once, since the loop above has already done the waiting.
			awaitClosed(busyId, 0);
			awaitClosed(idleId, 0);
			// The -1 shows that the server closed the idle connection itself, not just its session
			// record.
			assertEquals(-1, idle.getInputStream().read());
		} finally {
			// Runs even when an assertion fails, so that later tests' connections aren't held to
			// these short limits.
			sessionManager.setTimeToIdle(0);
			sessionManager.setTimeToLive(0);
			idle.close();
			busy.close();
		}
	}

	@Test
	public void sendReachesOnlineRoleAndLogsOfflineOne() throws Exception {
		Socket client = connect();
		String sessionId = sessionIdOf(client);
		OnlineCenter onlineCenter = AppContext.getInstance().getBean("onlineCenter");
		// Maps role1 to this connection's session, so the MessageCenter can reach it by role id.
		onlineCenter.addOnlineRole(new OnlineRole("role1", sessionId));
		MessageCenter.getInstance().send("src", "role1", new TestMessage(2001, "gift"), 0, false);
		TestMessage received = read(client);
		assertEquals(2001, received.getCommandId());
		// The delivered message carries the session id of the connection it was sent to.
		assertEquals(sessionId, received.getSessionId());
		assertEquals(0, received.getSequence());
		assertEquals("gift", received.text);

		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		// Captures what MessageCenter logs for role2, which is not online; the expected text shows
		// that the undelivered message is logged as JSON.
		Logger.getLogger(MessageCenter.class).addAppender(appender);
		MessageCenter.getInstance().send("src", "role2", new TestMessage(2002, "lost"), 0, false);
		// Removed at once, so it collects no other output.
		Logger.getLogger(MessageCenter.class).removeAppender(appender);
		assertTrue(log.toString(), log.toString().contains("\"text\":\"lost\""));
		client.close();
	}

	@Test
	public void sessionCloseEndsConnectionAndLaterWriteIsRejected() throws Exception {
		Socket client = connect();
		Session session = sessionManager.getSession(sessionIdOf(client));
		session.setAttribute("role", "r1");
		assertEquals("r1", session.getAttribute("role"));
		assertEquals("role", session.getAttributeNames().next());
		assertEquals("r1", session.removeAttribute("role"));
		assertNull(session.getAttribute("role"));
		session.close();
		session.close();
		// The -1 means the server ended the TCP connection.
		assertEquals(-1, client.getInputStream().read());
		awaitClosed(session.getSessionId(), 5000);
		try {
			// Once the close event has fired, writing to the session must throw
			// UnsupportedOperationException.
			session.write(new TestMessage(1001, "late"));
			fail("write after disconnect");
		} catch (UnsupportedOperationException expected) {
		}
		client.close();
	}
}
