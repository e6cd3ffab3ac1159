package com.ixmevik.mdg.server;

import com.ixmevik.log.AppenderBase;
import com.ixmevik.log.Level;
import com.ixmevik.log.Logger;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes logging output to and HTML page. Used for
 * debugging and development.
 * Default color for debugging messages is black.
 * 
 */
public class HtmlAppender extends AppenderBase {
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_LINK = 2;
	public static final int LEVEL_FULL = 3;
	public static final String DEFAULT_COLOR = "#000000";

	static private final String LS =
		System.getProperty("line.separator");
	private Writer out;
	private Exception lastError;
	private String color = DEFAULT_COLOR;
	 private long time = 0;
	
	private HtmlAppender() {}

/**
 * Constructor that specifies an output stream and
 * debugging level ({@link #LEVEL_LOW LEVEL_LOW}, 
 * {@link #LEVEL_LINK LEVEL_LINK} or
 * {@link #LEVEL_FULL LEVEL_FULL}).
 *
 * @param   out        <code>Writer</code> for logging messages.
 * @param   level      debugging level: 0 - off, {@link #LEVEL_LOW LEVEL_LOW},
 * {@link #LEVEL_LINK LEVEL_LINK},
 * {@link #LEVEL_FULL LEVEL_FULL}
 */
	public HtmlAppender(Writer out, int level) throws IOException {
		this(out, level, DEFAULT_COLOR, "", null);
	}

/**
 * Constructor that specifies an output stream, debugging level and context path.
 *
 * @param   out        <code>Writer</code> for logging messages.
 * @param   level      debugging level: 0 - off, {@link #LEVEL_LOW LEVEL_LOW},
 * {@link #LEVEL_LINK LEVEL_LINK},
 * {@link #LEVEL_FULL LEVEL_FULL}
 * @param   contextPath context path to be used for links is logging output. 
 */
	public HtmlAppender(Writer out, int level, String contextPath)
		throws IOException {
		this(out, level, DEFAULT_COLOR, contextPath, null);
	}

/**
 * Constructor that specifies an output stream, debugging level,
 * context path and default name for detail level.
 *
 * @param   out        <code>Writer</code> for logging messages.
 * @param   level      debugging level: 0 - off, {@link #LEVEL_LOW LEVEL_LOW},
 * {@link #LEVEL_LINK LEVEL_LINK},
 * {@link #LEVEL_FULL LEVEL_FULL}
 * @param   contextPath context path to be used for links is logging output. 
 * @param   detailName  default name for parameter that sets debugging level.
 */
	public HtmlAppender(Writer out, int level, String contextPath, String detailName)
		throws IOException {
		this(out, level, DEFAULT_COLOR, contextPath, detailName, null);
	}

/**
 * Constructor that specifies an output stream, debugging level,
 * context path, default name for detail level and output encoding. <br>
 * The third argument is passed on as the color of the messages.
 *
 * @param   out        <code>Writer</code> for logging messages.
 * @param   level      debugging level: 0 - off, {@link #LEVEL_LOW LEVEL_LOW},
 * {@link #LEVEL_LINK LEVEL_LINK},
 * {@link #LEVEL_FULL LEVEL_FULL}
 * @param   contextPath context path to be used for links is logging output. 
 * @param   detailName  default name for parameter that sets debugging level.
 * @param   encoding  output encoding.
 */
	public HtmlAppender(
		Writer out,
		int level,
		String contextPath,
		String detailName,
		String encoding)
		throws IOException {
		this(out, level, contextPath, detailName, null, null);
	}

/**
 * Constructor that specifies an output stream, debugging level,
 * color, context path, default name for detail level and logger. <br>
 *
 * @param   out        <code>Writer</code> for logging messages.
 * @param   level      debugging level: 0 - off, {@link #LEVEL_LOW LEVEL_LOW},
 * {@link #LEVEL_LINK LEVEL_LINK},
 * {@link #LEVEL_FULL LEVEL_FULL}
 * @param   color		default color (HTML format)
 * @param   contextPath context path to be used for links is logging output. 
 * @param   detailName  default name for parameter that sets debugging level.
 * @param	logger		logger that is logging messages.
 */
	public HtmlAppender(
		Writer out,
		int level,
		String color,
		String contextPath,
		String detailName,
		Logger logger)
		throws IOException {
		// initialize the appender
		this.out = out;
		if (color != null) {
			this.color = color;
		}
	}

/**
 * Writes HTML formatted logging information.
 *
 * @param   logger     logger that logged the call
 * @param   level      logging <code>Level</code> of the message.
 * @param   message    logging message.
 * @param   t          Any <code>Throwable</code> flowing with the message.
 */
	public final synchronized void append(Logger logger, Level level, String message, Throwable t) {
		if (time == 0)
			time = System.currentTimeMillis();
		try {
			out.write(
				LS
					+"<span style=\"color:"+color+";white-space:nowrap;\">"
					+"<code>"+level.getName()+"#"+logger.getName()+" "
					+(System.currentTimeMillis() - time) + 
					" " + MDGObject2Html.escapeHtml(message)+" </code></span><br>");
		} catch (Exception e) {
			lastError = e;
		}
	}
	

/**
 * Returns last appender exception and resets it.
 *
 * @return   Exception last occured in the appender.
 */
	public final Exception getLastException() {
		Exception e = lastError;
		lastError = null;
		return e;
	}

/**
 * Closes the appender stream.
 */
	public void close() {
		try {
			out.close();
		} catch (Exception e) {
			lastError = e;
		}
	}

/**
 * Returns appender name
 *
 * @return  appender name
 */
	public String toString() {
		return "HtmlAppender@" + hashCode();
	}
}
