package com.alnetix.game.common.exception;

/**
 * Base of the project's checked exceptions.
 */
public abstract class NestedCheckedException extends Exception {

	public NestedCheckedException(String message) {
		super(message);
	}
}
