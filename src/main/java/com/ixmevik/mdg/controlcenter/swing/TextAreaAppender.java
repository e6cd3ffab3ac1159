package com.ixmevik.mdg.controlcenter.swing;

import com.ixmevik.log.Appender;
import com.ixmevik.log.FixedPatternFormatter;
import com.ixmevik.log.Formatter;
import com.ixmevik.log.Level;
import com.ixmevik.log.Log;
import com.ixmevik.log.Logger;

import java.awt.Rectangle;

import javax.swing.JTextArea;

/**
 * This Log Appender provides a minimal Text Area, where its content is cut
 * down to a controlled history.
 * 
 **/
public class TextAreaAppender extends JTextArea implements Appender {
	/**
	 * Rectangle used internally to scroll the textarea to its end.
	 */
    private Rectangle scrollRect = new Rectangle(0, 0, 20, 20);

    /**
     * Flag determines whether scrollRectToVisible() will be triggered on append().
     */
    private boolean scrollEnabled = false;

    /**
     * Number of append calls between two scroll operations.
     */
    private int scrollStep = 0;

    /**
     * append calls until now.
     */
    private long counter = 0;

    /**
     * Max number of lines before truncating.
     */
    private int history = 0;
    
    /**
     * Formatter for this appender.
     */
	protected Formatter formatter = new FixedPatternFormatter(1);

    /**
     * Default constructor, does nothing.
     */
    public TextAreaAppender() {
    }

    /**
     * Additionally to the default constructor this appender resets scrollStep
     * and history.
     * 
     * @param scrollStep
     *            number of intermediate lines (scrolling disabled if <= 0).
     * @param history
     *            max number of lines in this appender.
     */
    public TextAreaAppender(final int scrollStep, final int history) {
        setScrollStep(scrollStep);
        setHistory(history);
    }

    /**
     * Sets the number of log lines to write between two scroll operations
     * (or none if < 1).
     * 
     * @param num
     *            number of lines before scrolling to the end.
     */
    public final void setScrollStep(final int num) {
        // Zero or a negative value turns scrolling off; the value is stored anyway.
        if (num <= 0) {
            scrollEnabled = false;
        } else {
            scrollEnabled = true;
        }
        scrollStep = num;
    }

    /**
     * Sets the max number of text lines to memorize.
     * 
     * @param num
     *            number of lines before renewing (truncating component).
     */
    public final void setHistory(final int num) {
        if (Log.isInfoEnabled()) {
            Log.info("setting history of TextAreaAppender to " + num);
        }
        history = num;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ixmevik.log.Appender#append(com.ixmevik.log.Logger,
     * com.ixmevik.log.Level, java.lang.String, java.lang.Throwable)
     */
    public synchronized void append(final Logger logger,
                                    final Level level,
                                    final String message,
                                    final Throwable thrown) {
        // This calls JTextArea.append(String), not this overload. Being synchronized keeps
        // concurrent log calls from interleaving counter updates and truncation.
        append(getFormatter().format(logger, level, message, thrown));
        
        // Scrolls on every scrollStep-th call, starting at 0; scrollStep 5 scrolls on calls 0, 5,
        // 10. scrollEnabled is tested first, so scrollStep 0 never reaches the modulo.
        if (scrollEnabled && counter % scrollStep == 0) {
            // Placing y past the current height makes scrollRectToVisible go to the end.
            scrollRect.y = getHeight() + 10000;
            scrollRectToVisible(scrollRect);
        }

        // The check runs only every third call, so the line count may pass history before a cut.
        // The cut keeps text from the first newline at or after 90% of the length, computed with
        // integer division: 1,234 chars gives 1,234/100*90 = 1,080.
        if (counter % 3 == 0 && getLineCount() >= history) {
            final String textStr = getText();
            setText(textStr.substring(textStr.indexOf("\n", textStr.length() / 100
                    * 90), textStr.length()));
        }

        // Incremented last, so both checks see 0 on the first call.
        counter++;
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
