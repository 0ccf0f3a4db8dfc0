/*
 * Message subclass whose body is one string in writeUTF form: a 2-byte length followed by its
 * modified UTF-8 bytes, so "hello" takes 7 bytes.
 */
package com.alnetix.game.common;

import com.alnetix.game.common.message.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A game message with one text field.
 */
public class TestMessage extends Message {

	/**
	 * Starts as an empty string, so a message built with the no-arg constructor can still be
	 * encoded, since writeUTF rejects null.
	 */
	public String text = "";

	public TestMessage() {
	}

	public TestMessage(int commandId, String text) {
		this.commandId = commandId;
		this.text = text;
	}

	public void encode(DataOutputStream dos) throws Exception {
		dos.writeUTF(text);
	}

	public void decode(DataInputStream dis) throws Exception {
		text = dis.readUTF();
	}
}
