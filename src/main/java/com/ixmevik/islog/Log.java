package com.ixmevik.islog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * A simple Log class.
 */
public class Log implements LogHandler {
	public static DateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm:ss");
	private static int defaultLevel = LogHandler.ERROR;
	private static LogHandler defaultHandler;
	private static StackTrace stackTraceProvider;
	private static Hashtable loggers = new Hashtable();
	private static Hashtable levelsByPrefix = new Hashtable();
	private static boolean showDate;
	private String name;
	private boolean showStackTrace = true;
	private boolean showThreadName = true;
	private int level;
	private LogHandler handler;
	private GregorianCalendar calendar = new GregorianCalendar();

	static {
		// Loaded by name so that any failure here leaves the provider null. getStackTraceString
		// then falls back to printStackTrace into a buffer.
		String className = "com.ixmevik.islog.Log14";
		
		try {
			stackTraceProvider = (StackTrace)Class.forName(className).newInstance();
		}
		catch (Throwable e) {
			stackTraceProvider = null;
		}
	}

	private Log (final int level, final String name) {
		this.level = level;
		// The handler is read once, so setting a default handler later does not affect loggers
		// already created.
		this.handler = defaultHandler;
		this.name = name;
	}

	public final boolean isLoggable(final int logMessageLevel) {
		// A higher number means more verbose output. A logger at ERROR (2) accepts FATAL (1) and
		// ERROR (2) but rejects WARNING (3).
		return this.level >= logMessageLevel;
	}

	/**
	 * Short cut
	 * @param description desc
	 */
	public void info(final String description) {
		this.log(LogHandler.INFO, null, description, null);
	}

	/**
	 * Logs to the own logger's handler, or to stdout if there is none.
	 * @param message The log message. It can be null.
	 * @param reason A reason for this log. Typically a Throwable instance
	 *            or an Exception. Can be null.
	 */
	public void log(final int logMessageLevel, final Object subject, final String message,
	                final Throwable reason) {
		if (this.isLoggable(logMessageLevel)) {
			if (this.handler != null) {
				this.handler.log(logMessageLevel, subject, message, reason);
			}
			else {
				output(logMessageLevel, subject, message, reason);
			}
		}
	}

	/**
	 * Outputs to stdout.
	 * @param message The log message. It can be null.
	 * @param reason A reason for this log. Typically a Throwable instance
	 *            or an Exception. Can be null.
	 */
	private void output(final int logMessageLevel, final Object subject, final String message,
	                    final Throwable reason) {
		StringBuffer strMessage = new StringBuffer();
		try {
			boolean firstComment = false;
			// Date
			if ((showDate) || ((logMessageLevel <= LogHandler.ERROR) && (logMessageLevel != LogHandler.NONE))) {
				Date today = new Date();
				// The date format is shared by all loggers and the calendar by all threads of this
				// one, and neither is thread-safe.
				synchronized (Log.class) {
					calendar.setTime(today);
					strMessage.append("[" + Log.dateFormat.format(calendar.getTime()));
				}
				firstComment = true;
			}

			// The thread name is shown only for FATAL, ERROR, WARNING and TRACE. The branches keep
			// the leading "[" and closing "]" paired.
			if (!this.showThreadName
			                || ((logMessageLevel == LogHandler.NONE)
			                                || (logMessageLevel == LogHandler.DEBUG) || (logMessageLevel == LogHandler.INFO))) {
				if (firstComment) {
					strMessage.append("]");
				}
			}
			else {
				if (firstComment) {
					strMessage.append(" - ");
				}
				else {
					strMessage.append("[");
				}
				strMessage.append(Thread.currentThread().getName() + "]");
			}

			// Object
			if (subject != null) {

				strMessage.append("[" + subject.getClass().getName() + "]");
			}

			// Message
			if (message != null) {
				if (strMessage.length() > 0) {
					strMessage.append(" ");
				}
				// The level indexes the label array, so a level outside 0..6 throws here and is
				// reported by the catch below. NONE has no label and prints the bare message.
				if (LogHandler.levelLabels[logMessageLevel] != null) {
					strMessage.append(LogHandler.levelLabels[logMessageLevel] + ": " + message);
				}
				else {
					strMessage.append(message);
				}
			}

			// Reason
			if (reason != null) {
				strMessage.append("\n    reason: " + reason);
				if (this.showStackTrace) {
					strMessage.append("\n" + Log.getStackTraceString(reason));
				}
			}

			// Output
			System.out.println(strMessage.toString());
		}
		catch (Throwable e) {
			// Formatting failures go to stderr instead of propagating to the caller.
			System.err.println("[Log.log] Internal ERROR: " + e);
			e.printStackTrace();
		}
	}

	public String toString() {
		return "Log[" + this.level + ", " + this.showThreadName + ", " + this.showStackTrace + "]";
	}

	public static String getStackTraceString(final Throwable reason) {
		if (reason != null) {
			if (Log.stackTraceProvider == null) {
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				reason.printStackTrace(new PrintStream(outStream));
				return outStream.toString();
			}
			else {
				return Log.stackTraceProvider.getStackTraceString(reason);
			}
		}
		return "";
	}

	public static Log getLog(final String name) {
		Log newLog = null;
		Object existingLog = Log.loggers.get(name);
		if (existingLog == null) {
			// Loggers are cached by name, so later calls with the same name return this instance
			// with the level fixed at creation.
			newLog = new Log(Log.getLevelForName(name), name);
			Log.loggers.put(name, newLog);
		}
		else {
			newLog = (Log)existingLog;
		}
		return newLog;
	}

	/**
	 * Returns the level of the first prefix in levelsByPrefix that the name
	 * starts with, or defaultLevel if none match.
	 * @param loggerName name
	 */
	public static int getLevelForName(final String loggerName) {

		// Hashtable key order is unspecified. When several prefixes match, any one of their levels
		// may be returned.
		Enumeration prefixes = Log.levelsByPrefix.keys();
		while (prefixes.hasMoreElements()) {
			String prefix = (String)prefixes.nextElement();
			if (loggerName.startsWith(prefix)) { return ((Integer)Log.levelsByPrefix.get(prefix)).intValue(); }
		}

		return Log.defaultLevel;
	}

}
