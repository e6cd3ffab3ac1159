package com.ixmevik.mdg.controlcenter.awt;

import com.ixmevik.log.Appender;
import com.ixmevik.log.FixedPatternFormatter;
import com.ixmevik.log.Formatter;
import com.ixmevik.log.Level;
import com.ixmevik.log.Logger;

import java.awt.TextArea;

/**
 * AWT counterpart of the Swing <code>TextAreaAppender</code>: a Log Appender that writes every
 * message it receives, formatted, at the end of this TextArea.
 */
public class TextAreaAppender extends TextArea implements Appender {

    /**
     * Formatter for this appender.
     */
    protected Formatter formatter = new FixedPatternFormatter(1);

    /**
     * Default constructor, an empty text area.
     */
    public TextAreaAppender() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixmevik.log.Appender#append(com.ixmevik.log.Logger,
     * com.ixmevik.log.Level, java.lang.String, java.lang.Throwable)
     */
    public synchronized void append(final Logger logger,
                                    final Level level,
                                    final String message,
                                    final Throwable thrown) {
        // This calls TextArea.append(String), not this overload.
        append(getFormatter().format(logger, level, message, thrown));
    }

    /* (non-Javadoc)
     * @see com.ixmevik.log.Appender#getFormatter()
     */
    public Formatter getFormatter() {
        return formatter;
    }

    /* (non-Javadoc)
     * @see com.ixmevik.log.Appender#setFormatter(com.ixmevik.log.Formatter)
     */
    public boolean setFormatter(Formatter formatter) {
        // A null formatter is rejected: the current one is kept and false is returned.
        if (formatter == null)
            return false;
        this.formatter = formatter;
        return true;
    }
}
