/*
 * Routes messages between roles. send looks the target up in the onlineCenter bean and, if it is
 * online, writes the message to that role's session from the sessionManager bean. cache appends a
 * message to a per-target list in a static map created by getInstance.
 */
package com.alnetix.game.common.message;

import com.alnetix.game.account.util.JsonHelper;
import com.alnetix.game.common.main.AppContext;
import com.alnetix.game.common.session.Session;
import com.alnetix.game.common.session.SessionManager;
import com.alnetix.game.legend.application.onlinecenter.OnlineCenter;
import com.alnetix.game.legend.application.onlinecenter.OnlineRole;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 消息中心—目前作为抽象生成
 */
public class MessageCenter {

	private Logger logger = Logger.getLogger(getClass());
	private static ConcurrentMap<String, List<Message>> messageMap;

	private static MessageCenter messageCenter;

	private MessageCenter() {
	}

	public static synchronized MessageCenter getInstance() {
		if (messageCenter == null) {
			messageCenter = new MessageCenter();
			messageMap = new ConcurrentHashMap<String, List<Message>>();
		}
		return messageCenter;
	}

	public void cache(String srcRoleId, String destRoleId, Message message, int expireTime, boolean persistent) {
		// The list is created on first use for each destRoleId, and CopyOnWriteArrayList allows
		// concurrent appends and reads.
		messageMap.computeIfAbsent(destRoleId, k -> new CopyOnWriteArrayList<Message>()).add(message);
	}

	public void send(String srcRoleId, String destRoleId, Message message, int expireTime, boolean persistent) {
		try {
			OnlineCenter onlineCenter = (OnlineCenter) AppContext.getInstance().getApplicationContext().getBean("onlineCenter");
			OnlineRole destRole = onlineCenter.getOnlineRole(destRoleId);
			// An offline target is only logged, with the message as JSON; the message is neither
			// cached nor retried.
			if (destRole == null) {
				logger.info("目标角色[" + destRoleId + "]不在线发送消息失败," + "Message[" + JsonHelper.getGson().toJson(message) + "]");
				return;
			}
			// 在线获取高速缓存中指定角色的对应的SessionId 发送消息
			SessionManager sessionManager = (SessionManager) AppContext.getInstance().getApplicationContext().getBean("sessionManager");
			// getSession also refreshes the session's access time and fires accessed events. The
			// message is stamped with that session's id before writing.
			Session session = sessionManager.getSession(destRole.getSessionId());
			message.setSessionId(session.getSessionId());
			session.write(message);
			logger.info("目标角色[" + destRoleId + "][" + session.getSessionId() + "]在线,session发送消息成功。");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
