package com.alnetix.game.legend.application.onlinecenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在线中心: the roles online, by role id
 */
public class OnlineCenter {

	private Map<String, OnlineRole> roleMap = new ConcurrentHashMap<String, OnlineRole>();

	/**
	 * The role online under that id, or null.
	 */
	public OnlineRole getOnlineRole(String roleId) {
		return roleMap.get(roleId);
	}

	public void addOnlineRole(OnlineRole onlineRole) {
		roleMap.put(onlineRole.getRoleId(), onlineRole);
	}
}
