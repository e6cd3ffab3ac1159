package com.ixmevik.log;

import com.ixmevik.exceptions.NestedRuntimeException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends the logs to a FileWriter. The default output file is named by:
 * <br>
 * <code>yyyy_MM_dd.log</code> <br>
 * 
 */
public class FileAppender extends AppenderBase {
	private BufferedWriter writer;
	private String fileName;
	/**
	 * The last exception catched on <code>append</code>. <br>
	 */
	private Exception lastException;

	public FileAppender() {
		// The date is fixed at construction, so a long-running appender keeps writing to the same
		// file after the day changes.
		this(new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
	}

	/**
	 * target file name
	 */
	public FileAppender(final String target) {
		this.init(target);
		// The file opened is appenderSetup as left by init, not the argument itself.
		setTarget(this.appenderSetup);
		if (this.formatterSetup != null) {
			this.setFormatter(this.formatterSetup);
		}
	}

	/**
	 * Sets the target file, creating a <code>FileWriter</code> of this the
	 * parameter represents. <br>
	 * @param target must represent a valid file. It can include the path,
	 *            relative to the working directory.
	 */
	public final void setTarget(final String target) {
		this.fileName = target;
		if (this.writer != null) {
			this.close();
		}
		try {
			this.writer = new BufferedWriter(this.createWriter(target));
		}
		catch (IOException e) {
			// An open failure becomes unchecked, so the constructors throw it as well.
			throw new NestedRuntimeException("Could not instanciate a FileWriter for " + target, e);
		}
	}

	/**
	 * Instantiates a writer to the given target. Can be override by
	 * subclasses in order to create different solutions. <br>
	 * @param target
	 */
	protected Writer createWriter(final String target) throws IOException {
		// true opens in append mode and keeps existing content.
		return new FileWriter(target, true);
	}

	/**
	 * @return the file path set via setTarget.
	 */
	public final String getTarget() {
		return this.fileName;
	}

	/**
	 * Uses the Formatter to format the log and appends to the writer. <br>
	 * This method is synchronized. <br>
	 */
	public final synchronized void append(final Logger logger, final Level level,
	                                      final String message, final Throwable reason) {
		try {
			this.writer.write(this.getFormatter().format(logger, level, message, reason));
			// Flushing after each entry puts it in the file even if close is never called.
			this.writer.flush();
		}
		catch (Exception ex) {
			// Write errors never reach the caller; only the latest is kept and it overwrites
			// earlier ones.
			this.lastException = ex;
		}
	}

	/**
	 * Get/Reset. <br>
	 */
	public final Exception getLastException() {
		Exception rt = this.lastException;
		// Reading clears the value, so a second call returns null until another failure occurs.
		this.lastException = null;
		return rt;
	}

	/**
	 * Flush and close the writer. <br>
	 */
	public void close() {
		try {
			this.writer.flush();
			this.writer.close();
		}
		catch (Exception e) {}
	}

	/**
	 * Debugging purpose. Doesn't flush nor close.
	 */
	public String toString() {
		return "FileAppender@" + this.hashCode() + "[" + this.formatter + "]->" + this.fileName;
	}

}
