package com.ixmevik.islog;

import com.ixmevik.log.Tracer;

/**
 * The stack-trace provider that Log loads by name: the text of printStackTrace, through
 * log.Tracer.
 */
public class Log14 implements StackTrace {
	public String getStackTraceString(Throwable t) {
		return Tracer.getStackTrace(t);
	}
}
