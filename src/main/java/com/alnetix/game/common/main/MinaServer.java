/*
 * Builds a MINA NIO acceptor from the host, port and pool size, which must be set before start is
 * called, and binds it.
 */
package com.alnetix.game.common.main;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * MINA服务器: frames of a 4-byte length, then header and body
 */
public class MinaServer {

	private Logger logger = Logger.getLogger(getClass());
	private String host;
	private int port;
	private int poolSize;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public void start() throws IOException {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		// The codec comes first, so frames are decoded on the I/O threads and only whole Messages
		// reach the executor's pool.
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageEncoder(), new MessageDecoder()));
		acceptor.getFilterChain().addLast("executor", new ExecutorFilter(poolSize));
		acceptor.setHandler(new MinaServerHandler());
		// Lets a restart bind the port again while old connections still linger in TIME_WAIT.
		acceptor.setReuseAddress(true);
		acceptor.bind(new InetSocketAddress(host, port));
		logger.info("mina server listening on " + host + ":" + port);
	}
}
