package com.ixmevik.islog;

/**
 * Provider of the stack-trace text that Log prints for a reason.
 */
public interface StackTrace {
	/**
	 * @return the full stack trace of the throwable as text.
	 */
	public String getStackTraceString(Throwable t);
}
