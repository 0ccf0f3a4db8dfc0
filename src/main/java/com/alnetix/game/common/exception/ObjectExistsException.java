/*
 * Checked exception with a fixed message, for an object that already exists.
 */
package com.alnetix.game.common.exception;

public class ObjectExistsException extends NestedCheckedException {

	public ObjectExistsException() {
		super("Object ExistsException");
	}
}
