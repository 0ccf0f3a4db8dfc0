/*
 * Holds one lazily built Spring context, loaded from the XML path in the core config key
 * spring_path. getInstance constructs and initialises the holder once, and getBean reads beans
 * from it. destroy closes the context and clears the started flag so init can build it again.
 */
package com.alnetix.game.common.main;

import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.exception.InitializeException;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AppContext {

	private ClassPathXmlApplicationContext context;
	private AtomicBoolean started = new AtomicBoolean(false);
	private static AppContext instance;

	private AppContext() {
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
			instance.init();
		}
		return instance;
	}

	public ApplicationContext getApplicationContext() {
		return context;
	}

	public void init() {
		try {
			// The flag means the Spring context is built at most once, until destroy or a failed
			// build resets the flag.
			if (started.compareAndSet(false, true)) {
				String contextPath = CoreConfig.getInstance().getConfig("spring_path");
				context = new ClassPathXmlApplicationContext(contextPath);
			}
		} catch (Exception e) {
			started.set(false);
			throw new InitializeException(e);
		}
	}

	/**
	 * The cast is unchecked, so a bean of another type fails with ClassCastException only where
	 * the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean(String beanName) {
		return (T) getInstance().getApplicationContext().getBean(beanName);
	}

	public void destroy() {
		if (started.compareAndSet(true, false)) {
			context.close();
			context.destroy();
		}
	}
}
