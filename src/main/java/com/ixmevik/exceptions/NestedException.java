package com.ixmevik.exceptions;

/**
 * Checked twin of NestedRuntimeException: getMessage chains the messages of the nested
 * throwables with " DUE TO:".
 */
public class NestedException extends Exception implements NestedThrowable {
	private Throwable nestedThrowable;
	private static final long serialVersionUID = 1L;

	public NestedException(final String message) {
		super(message);
	}

	public NestedException(final String message, final Throwable nestedThrowable) {
		super(message, nestedThrowable);
		this.nestedThrowable = nestedThrowable;
	}

	public Throwable getNestedThrowable() {
		return this.nestedThrowable;
	}

	@Override
	public final String getLocalMessage() {
		return super.getMessage();
	}

	@Override
	public String getMessage() {
		// The same chain as that of a NestedRuntimeException with this message and cause.
		return new NestedRuntimeException(this.getLocalMessage(), this.nestedThrowable).getMessage();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
