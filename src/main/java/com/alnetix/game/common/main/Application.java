/*
 * Starts the server on first access. It builds the Spring context, then starts a MINA server with
 * host, port and pool size from core config. Next it sets the session manager's idle and live
 * limits, and last it creates the action dispatcher. Any failure in these steps, such as a
 * non-numeric port, surfaces as an InitializeException. It also keeps a global attribute map that
 * several threads can share.
 */
package com.alnetix.game.common.main;

import com.alnetix.game.common.action.ActionDispatcher;
import com.alnetix.game.common.config.CoreConfig;
import com.alnetix.game.common.exception.InitializeException;
import com.alnetix.game.common.session.SessionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***
 * 应用程序全局上下文
 */
public class Application {

	private static Application instance;
	// 全局属性存储Map
	private Map<String, Object> map = new ConcurrentHashMap<String, Object>();

	private Application() {
	}

	public static void main(String[] args) {
		Application.getInstance();
	}

	public static synchronized Application getInstance() {
		if (instance == null) {
			instance = new Application();
			instance.init();
		}
		return instance;
	}

	private void init() {
		try {
			// 初始化spring 上下文
			AppContext.getInstance();
			// 初始化MINA服务器
			MinaServer minaServer = new MinaServer();
			minaServer.setHost(CoreConfig.getInstance().getConfig("mina_host"));
			minaServer.setPort(Integer.parseInt(CoreConfig.getInstance().getConfig("mina_port")));
			minaServer.setPoolSize(Integer.parseInt(CoreConfig.getInstance().getConfig("mina_poolSize")));
			minaServer.start();
			// 初始化session管理器
			SessionManager sessionManager = SessionManager.getInstance();
			// Both limits are parsed as long. The session monitor compares them with millisecond
			// clock differences and treats zero as no limit.
			long timeToIdle = Long.parseLong(CoreConfig.getInstance().getConfig("session_timeToIdle"));
			sessionManager.setTimeToIdle(timeToIdle);
			long timeToLive = Long.parseLong(CoreConfig.getInstance().getConfig("session_timeToLive"));
			sessionManager.setTimeToLive(timeToLive);
			// 初始化action分发器
			ActionDispatcher.getInstance();
		} catch (Exception e) {
			throw new InitializeException("Initialize Application Exception", e);
		}
	}

	public Object getAttribute(String key) {
		return map.get(key);
	}

	public void setAttribute(String key, Object value) {
		map.put(key, value);
	}

	public Object removeAttribute(String key) {
		return map.remove(key);
	}

}
