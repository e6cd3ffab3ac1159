package com.ixmevik.exceptions;

public class NestedRuntimeException extends RuntimeException implements NestedThrowable {
	private Throwable nestedThrowable;
	private static final long serialVersionUID = 1L;

	public NestedRuntimeException(final String message) {
		super(message);
	}

	public NestedRuntimeException(final String message, final Throwable nestedThrowable) {
		super(message, nestedThrowable);
		this.nestedThrowable = nestedThrowable;
	}

	public NestedRuntimeException(final Throwable nestedThrowable) {
		// The local message is empty, so getMessage starts with two spaces and then " DUE TO:" and
		// the cause's message.
		this("", nestedThrowable);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixmevik.exceptions.NestedThrowable#getNestedThrowable()
	 */
	public Throwable getNestedThrowable() {
		return this.nestedThrowable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixmevik.exceptions.NestedThrowable#getLocalMessage()
	 */
	@Override
	public final String getLocalMessage() {
		return super.getMessage();
	}

	@Override
	public String getMessage() {
		final StringBuffer message = new StringBuffer();
		// The chain is walked from this exception down. For example, "a" wrapping an IOException
		// "b" gives "a   DUE TO:b  ".
		this.appendMessage(message, this);
		return message.toString();
	}

	/**
	 * Currently the same as the getMessage method.
	 * @return The full information on this throwable's message and
	 *         nestedThrowable's message and it's nestedThrowable's
	 *         message..
	 */
	public String getFullMessage() {
		return this.getMessage();
	}

	private void appendMessage(final StringBuffer message, final Throwable localNestedThrowable) {
		if (localNestedThrowable == null) {
			return;
		}

		// The separator goes only between entries, because the buffer is still empty for the first
		// one.
		if (message.length() > 0) {
			message.append(" DUE TO:");
		}
		// Recursion stops at the first cause that is not a NestedThrowable; that cause's whole
		// getMessage is used and its own causes are not visited.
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
		// The class name and getMessage, so printing the exception shows the whole message chain.
		return super.toString();
	}
}
