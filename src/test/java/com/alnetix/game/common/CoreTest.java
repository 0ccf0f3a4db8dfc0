/*
 * Exercises startup failure, session events, the repeat filter, message caching, configuration,
 * application attributes and the Spring context without any client connection; the startup case
 * runs in a separate JVM so that its failure can't end the test run.
 */
package com.alnetix.game.common;

import static org.junit.Assert.*;

import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.main.AppContext;
import com.alnetix.game.common.main.Application;
import com.alnetix.game.common.message.Message;
import com.alnetix.game.common.message.MessageCenter;
import com.alnetix.game.common.message.MessageFilterHandler;
import com.alnetix.game.common.session.DefaultSession;
import com.alnetix.game.common.session.Session;
import com.alnetix.game.common.session.SessionEvent;
import com.alnetix.game.common.session.SessionEventListener;
import com.alnetix.game.common.session.SessionManager;
import com.alnetix.game.legend.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The parts the server rests on, called directly.
 */
public class CoreTest {

	@Test
	public void badPortEndsStartInInitializeException() throws Exception {
		// The temp directory goes first on the child's class path, so its core.properties, a copy
		// of the real one with a non-numeric port, is found before the original.
		File dir = Files.createTempDirectory("core").toFile();
		Properties config = new Properties();
		config.load(getClass().getClassLoader().getResourceAsStream("core.properties"));
		config.setProperty("mina_port", "abc");
		FileOutputStream out = new FileOutputStream(new File(dir, "core.properties"));
		config.store(out, null);
		out.close();
		File output = new File(dir, "output.txt");
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				dir + File.pathSeparator + System.getProperty("java.class.path"), Application.class.getName())
				.redirectErrorStream(true).redirectOutput(output).start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		// Kills the child if it is still running after the wait.
		process.destroyForcibly();
		// Checked before exitValue, which throws if the process hasn't exited.
		assertTrue("start ended", ended);
		assertNotEquals(0, process.exitValue());
		assertTrue(new String(Files.readAllBytes(output.toPath())).contains("InitializeException"));
	}

	@Test
	public void sessionManagerTellsListeners() {
		SessionManager manager = SessionManager.getInstance();
		final List<String> events = new CopyOnWriteArrayList<String>();
		SessionEventListener listener = new SessionEventListener() {
			public void sessionCreated(SessionEvent event) {
				events.add("created " + event.getSession().getSessionId());
			}

			public void sessionAccessed(SessionEvent event) {
				events.add("accessed " + event.getSession().getSessionId());
			}

			public void sessionClosed(SessionEvent event) {
				events.add("closed " + event.getSession().getSessionId());
			}
		};
		manager.addSessionEventListener(listener);
		Session session = manager.createSession();
		Session server = manager.createSession();
		String id = session.getSessionId();
		assertSame(session, manager.getSession(id));
		assertSame(session, manager.updateSession(session));
		manager.removeServerSession(server.getSessionId());
		assertNull(manager.getSession(server.getSessionId()));
		manager.removeSession(id);
		assertNull(manager.getSession(id));
		manager.removeSessionEventListener(listener);
		manager.removeSession(manager.createSession().getSessionId());
		// The expected list shows that getSession and updateSession each report an access, that
		// removeServerSession reports no close, and that nothing is heard once the listener is
		// removed.
		assertEquals(Arrays.asList("created " + id, "created " + server.getSessionId(), "accessed " + id, "accessed " + id,
				"closed " + id), events);
	}

	/** The window runs from the last accepted message, one second here. */
	@Test
	public void repeatWindowRunsFromLastAcceptedMessage() throws Exception {
		MessageFilterHandler filter = MessageFilterHandler.getInstance();
		Session session = new DefaultSession("S0000000001");
		assertFalse(filter.isFilterMessage(1002, session));
		// 1002 is a listed command, so an immediate repeat passes.
		assertFalse(filter.isFilterMessage(1002, session));
		long start = DateUtils.getTimeSecond() + 1;
		// Starting at a fresh second keeps the first accepted 7 and its repeat in the same second;
		// once 7 is accepted at T, it is refused at T and at T+1 and passes at T+2, so refused
		// repeats don't extend the window.
		awaitSecond(start);
		assertFalse(filter.isFilterMessage(7, session));
		assertTrue(filter.isFilterMessage(7, session));
		awaitSecond(start + 1);
		assertTrue(filter.isFilterMessage(7, session));
		awaitSecond(start + 2);
		assertFalse(filter.isFilterMessage(7, session));
	}

	private static void awaitSecond(long second) throws InterruptedException {
		// Polls every 5 ms until the clock, in whole seconds, reaches the target.
		while (DateUtils.getTimeSecond() < second) {
			Thread.sleep(5);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cacheKeepsMessagesUnderDestinationRole() throws Exception {
		Message first = new TestMessage(1, "one");
		Message second = new TestMessage(2, "two");
		MessageCenter.getInstance().cache("a", "b", first, 0, false);
		MessageCenter.getInstance().cache("c", "b", second, 0, false);
		// messageMap is private and static, so it is read by reflection with a null target.
		Field field = MessageCenter.class.getDeclaredField("messageMap");
		field.setAccessible(true);
		// Both messages land under destination b in the order they were cached, whatever their
		// source role.
		assertEquals(Arrays.asList(first, second), ((Map<String, List<Message>>) field.get(null)).get("b"));
	}

	@Test
	public void configAndApplicationAttributes() {
		// The value comes from the core.properties on the test class path.
		assertEquals("127.0.0.1", CoreConfig.getInstance().getConfig("mina_host"));
		assertNull(CoreConfig.getInstance().getConfig("no.such.key"));
		Application application = Application.getInstance();
		application.setAttribute("k", "v");
		assertEquals("v", application.getAttribute("k"));
		// removeAttribute returns the value it removed.
		assertEquals("v", application.removeAttribute("k"));
		assertNull(application.getAttribute("k"));
	}

	@Test
	public void appContextClosesOnceAndBuildsAgain() {
		AppContext appContext = AppContext.getInstance();
		assertSame(SessionManager.getInstance(), appContext.getBean("sessionManager"));
		ConfigurableApplicationContext before = (ConfigurableApplicationContext) appContext.getApplicationContext();
		appContext.destroy();
		// A second destroy must not throw.
		appContext.destroy();
		assertFalse(before.isActive());
		appContext.init();
		assertNotSame(before, appContext.getApplicationContext());
		// After the rebuild, SessionManager.getInstance() must still be the same object as the
		// context's sessionManager bean.
		assertSame(SessionManager.getInstance(), appContext.getBean("sessionManager"));
	}
}
