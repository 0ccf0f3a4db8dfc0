package com.alnetix.game.common.action;

import com.alnetix.game.common.main.AppContext;
import com.alnetix.game.common.message.Message;
import com.alnetix.game.common.session.Session;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Hands each message to the Action of its command id.
 */
public class ActionDispatcher {

	private Logger logger = Logger.getLogger(getClass());
	private Map<Integer, Action> actionMap = new HashMap<Integer, Action>();

	private static ActionDispatcher instance;

	private ActionDispatcher() {
	}

	public static synchronized ActionDispatcher getInstance() {
		if (instance == null) {
			instance = new ActionDispatcher();
			instance.init();
		}
		return instance;
	}

	/**
	 * Takes every Spring bean that implements Action, keyed by its command id.
	 */
	private void init() {
		for (Action action : AppContext.getInstance().getApplicationContext().getBeansOfType(Action.class).values()) {
			actionMap.put(action.getCommandId(), action);
		}
		logger.info("action dispatcher loaded " + actionMap.size() + " actions");
	}

	/**
	 * The action of that command id, or null.
	 */
	public Action getAction(int commandId) {
		return actionMap.get(commandId);
	}

	public void dispatch(Message message, Session session) throws Exception {
		getAction(message.getCommandId()).execute(message, session);
	}
}
