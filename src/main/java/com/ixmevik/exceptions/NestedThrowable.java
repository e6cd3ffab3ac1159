package com.ixmevik.exceptions;

/**
 * A throwable that carries another throwable as its cause and keeps its own message apart, so
 * that a chain of messages can be built.
 */
public interface NestedThrowable {
	/**
	 * @return the wrapped cause, or null if there is none.
	 */
	public Throwable getNestedThrowable();

	/**
	 * @return this throwable's own message, without the messages of its causes.
	 */
	public String getLocalMessage();
}
