/*
 * Defines log levels as numbers from NONE (0) to TRACE (6), two label tables indexed by those
 * numbers, and the one callback that Log forwards accepted messages to.
 */
package com.ixmevik.islog;

public interface LogHandler {
	public static final int NONE = 0;
	public static final int FATAL = 1;
	public static final int ERROR = 2;
	public static final int WARNING = 3;
	public static final int INFO = 4;
	public static final int DEBUG = 5;
	public static final int TRACE = 6;

	/**
	 * Indexed by level; the null NONE entry makes Log print the message without a label prefix.
	 */
	public static final String[] levelLabels = {null, "FATAL", "ERROR", "WARNING", "INFO", "#DEBUG#",
	                                            "TRACE"};

	public static final String[] levelNames = {"NONE", "FATAL", "ERROR", "WARNING", "INFO", "DEBUG",
	                                           "TRACE"};

	public void log(int level, Object subject, String description, Throwable reason);
}
