/*
 * Unchecked wrapper for startup failures, so callers need no throws clause.
 */
package com.alnetix.game.common.exception;

/**
 * 初始化失败
 */
public class InitializeException extends RuntimeException {

	public InitializeException(Throwable cause) {
		super(cause);
	}

	public InitializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
