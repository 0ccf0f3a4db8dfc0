/*
 * Serializes each outgoing Message into a byte array first, so its length is known, then writes
 * that length as a 4-byte prefix followed by the bytes.
 */
package com.alnetix.game.common.main;

import com.alnetix.game.common.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes a Message as a 4-byte length, then its header and body.
 */
public class MessageEncoder extends ProtocolEncoderAdapter {

	public void encode(IoSession session, Object object, ProtocolEncoderOutput out) throws Exception {
		Message message = (Message) object;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		message.encodeHeader(dos);
		message.encode(dos);
		byte[] bytes = bos.toByteArray();
		IoBuffer buffer = IoBuffer.allocate(bytes.length + 4);
		// Flip makes the buffer readable from its start; for example, a 10-byte message gives a
		// 14-byte buffer that begins with the int 10.
		buffer.putInt(bytes.length).put(bytes).flip();
		out.write(buffer);
	}
}
