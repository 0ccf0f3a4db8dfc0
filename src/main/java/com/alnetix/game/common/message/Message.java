/*
 * Base for wire messages: it holds the shared header and writes or reads it with Data streams,
 * leaving the body to subclasses through encode and decode.
 */
package com.alnetix.game.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 
 * 消息 <br>
 */
public abstract class Message implements Body {

	protected int commandId;
	/**
	 * Starts empty rather than null, since writeUTF throws NullPointerException on null.
	 */
	protected String sessionId = "";
	protected int sequence = 10;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	/**
	 * The header is written as int commandId, UTF sessionId, int sequence, and decodeHeader must
	 * read it back in the same order. An 11-character sessionId gives 4 + 2 + 11 + 4 = 21 bytes.
	 */
	public void encodeHeader(DataOutputStream dos) throws Exception {
		dos.writeInt(commandId);
		dos.writeUTF(sessionId);
		dos.writeInt(sequence);
	}

	public void decodeHeader(DataInputStream dis) throws Exception {
		commandId = dis.readInt();
		sessionId = dis.readUTF();
		sequence = dis.readInt();
	}

}
