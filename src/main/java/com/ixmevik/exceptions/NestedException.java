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
		super(message);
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
		final StringBuffer message = new StringBuffer();
		this.appendMessage(message, this);
		return message.toString();
	}

	private void appendMessage(final StringBuffer message, final Throwable localNestedThrowable) {
		if (localNestedThrowable == null) {
			return;
		}
		if (message.length() > 0) {
			message.append(" DUE TO:");
		}
		// As in NestedRuntimeException, the walk stops at the first cause that is not nested.
		if (localNestedThrowable instanceof NestedThrowable) {
			message.append(((NestedThrowable)localNestedThrowable).getLocalMessage() + "  ");
			this.appendMessage(message, ((NestedThrowable)localNestedThrowable).getNestedThrowable());
		}
		else {
			message.append(localNestedThrowable.getMessage() + "  ");
		}
	}

	@Override
	public String toString() {
		return "NestedException";
	}
}
