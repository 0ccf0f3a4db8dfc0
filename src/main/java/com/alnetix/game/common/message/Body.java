package com.alnetix.game.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

/**
 * encode and decode must write and read the fields in the same order.
 */
public interface Body extends Cloneable, Serializable {

	/**
	 * 编码消息内容
	 * 
	 * @param dos
	 * @throws Exception
	 */
	public void encode(DataOutputStream dos) throws Exception;

	/**
	 * 解码消息内容
	 * 
	 * @param dis
	 * @throws Exception
	 */
	public void decode(DataInputStream dis) throws Exception;
}
