/*
 * Immutable link from a role id to the id of the session that the role is online on.
 */
package com.alnetix.game.legend.application.onlinecenter;

/**
 * 在线角色及其会话
 */
public class OnlineRole {

	private String roleId;
	private String sessionId;

	public OnlineRole(String roleId, String sessionId) {
		this.roleId = roleId;
		this.sessionId = sessionId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
