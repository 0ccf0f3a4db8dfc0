/*
 * Splits the cumulative inbound byte stream into length-prefixed frames and turns each frame into
 * the Message that its command's Action creates, passing it on to the handler; frames of unknown
 * commands are dropped.
 */
package com.alnetix.game.common.main;

import com.alnetix.game.common.action.Action;
import com.alnetix.game.common.action.ActionDispatcher;
import com.alnetix.game.common.message.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Reads a frame of a 4-byte length, then header and body, into the message of its action.
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

	private Logger logger = Logger.getLogger(getClass());

	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		// Returning false keeps the partial bytes buffered until both the 4-byte length and that
		// many bytes have arrived.
		if (!in.prefixedDataAvailable(4)) {
			return false;
		}
		byte[] frame = new byte[in.getInt()];
		in.get(frame);
		// Peeks at the frame's first int without consuming it, so the header below is still read
		// from the frame's start.
		int commandId = ByteBuffer.wrap(frame).getInt();
		Action action = ActionDispatcher.getInstance().getAction(commandId);
		if (action == null) {
			// 未知命令, 跳过
			logger.warn("unknown command id " + commandId + ", frame skipped");
			// The frame is already consumed, so returning true moves on to any frame that follows.
			return true;
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frame));
		Message message = action.newMessage();
		message.decodeHeader(dis);
		message.decode(dis);
		out.write(message);
		return true;
	}
}
