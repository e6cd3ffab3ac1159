package com.ixmevik.log;

import com.ixmevik.exceptions.NestedParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**The PatternDrivenFormatter class is responsible for formatting the log messages in the desired
 * style, specified by the pattern passed to it.
 */
public class PatternDrivenFormatter extends Formatter {

    /**The default pattern (= format) of the logs.
     */
    public static final String DEFAULT_PATTERN = "#D(yyyy.MM.dd )#L([I: L])#M( [*] )#E( [*])";
    
    /**Provides the formatting pattern for this class. The pattern is used for producing the
     * formatted messages of the logs. Default is the DEFAULT_PATTERN;
     */
    private String pattern = DEFAULT_PATTERN;
    
    /**The DateFormat for the converter: used for logging the current date.
     */
    private SimpleDateFormat dateFormat;
    
    /**Whether the logger should be shown as well, or only the information level.
     */
    private boolean showLoggerName;
    
    /**Specifies the prefix of the information section, i.e. the string that precedes the level and
     * the logger names.
     */
    private String infoPrefix;
    
    /**Specifies the separator between the information level and the logger.
     */
    private String infoSeparator;
    
    /**Specifies the suffix of the information section, i.e. the string that is appended to the
     * level and logger.
     */
    private String infoSuffix;
    
    /**The prefix of the log message.
     */
    private String messagePrefix;
    
    /**The suffix of the log message.
     */
    private String messageSuffix;
    
    /**The prefix of the information about the thrown exception.
     */
    private String exceptionPrefix;
    
    /**The suffix of the information about the thrown exception.
     */
    private String exceptionSuffix;
    
    /**Specifies the index for the date section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the date.
     */
    private int dateIndex;

    /**Specifies the index for the information level section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the information level.
     */
    private int levelIndex;

    /**Specifies the index for the logger section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the information about the logger.
     */
    private int loggerIndex;

    /**Specifies the index for the message section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the body of the log message.
     */
    private int messageIndex;

    /**Specifies the index for the exception section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the information about the thrown
     * exception.
     */
    private int exceptionIndex;

    /**Specifies the index of the ThreadID section. The {@link #sectionCount} defines how many sections comprise
     * the log message. This variable specifies at which position to print the thread's ID.
     */
    private int threadIndex;
    
    /**The thread prefix.
     */
    private String threadPrefix;
    
    /**The thread suffix.
     */
    private String threadSuffix;
    
    /**Specifies the number of sections in a log message.
     */
    private int sectionCount = 0;
    
    /**
     * Constructs a PatternDrivenFormatter using the DEFAULT_PATTERN.
     */
    public PatternDrivenFormatter() {
        applyPattern(DEFAULT_PATTERN);
    }
    
    /**
     * Constructs a PatternDrivenFormatter for the supplied pattern.
     */
    public PatternDrivenFormatter(String pattern) {
        applyPattern(pattern);
    }
    
    /**Initializes internal values according to the specified pattern.
     * 
     * @param pattern The pattern specifying the layout of the format.
     */
    public final void applyPattern(String pattern) {
        this.pattern = pattern;
        if (pattern == null)
            throw new NestedParseException("specified pattern must not be null");
        // A section missing from this pattern keeps no date format or index of an earlier one.
        dateFormat = null;
        showLoggerName = false;
        dateIndex = levelIndex = loggerIndex = messageIndex = exceptionIndex = threadIndex = 0;
        // Sections are numbered from 2, since each one pre-increments this counter, so index 1 and
        // the default 0 of an absent section never match in format.
        int secNr = 1; // The section index
        // Each '#' opens a section named by its first letter, and tokens with any other first
        // letter are ignored. A '#' inside section text would split that section. DEFAULT_PATTERN
        // yields D, L, M and E, numbered 2 to 6.
        for (StringTokenizer tk = new StringTokenizer(pattern, "#"); tk.hasMoreTokens();) {
            /* The real processing of the pattern going token by token:
             */
            String type = tk.nextToken();
            if (type.startsWith("D")) {
                // The date
                dateFormat = new SimpleDateFormat(type.substring(type.indexOf("(") + 1, type.lastIndexOf(")")));
                dateIndex = ++secNr;
            }
            else if (type.startsWith("L")) {
                /* The information about the Logger and information level.
                 */
                if ((type.indexOf("I") > -1) && (type.indexOf("F") > -1))
                    throw new NestedParseException("could not apply pattern to Logger item: I and F are to be used exclusively");
                // The index of the first item, i.e. where the prefix of the information section ends:
                int iPs = 0;
                // The index of the second item, i.e. where the separator between the items ends:
                int iSs = 0;
                int i = 0;
                // Searching from 1 skips the section's own leading L, so this finds the level
                // marker inside the parentheses.
                if ((i = type.indexOf("L", 1)) > -1) {
                    // We have the information level:
                    ++secNr; //increase the section number (holding for the whole info section)
                    levelIndex = secNr;
                    // Together with the same steps for I, this leaves iPs at the earlier of the
                    // two markers and iSs at the later, whatever their order in the text.
                    if ((iSs < iPs) && (i > iPs)) {
                        iSs = i;
                    } else if ((iSs < iPs) && (i < iPs)) {
                        iSs = iPs;
                        iPs = i;
                    } else {
                        iPs = i;
                    }
                }
                // iPs is still 0 here only if the level marker is missing.
                if (iPs > 0) {
                    if ((i = type.indexOf("I")) > -1) {
                        // We have the logger name as well:
                        showLoggerName = true;
                        ++secNr; // increase the section number (holding for the whole info section)
                        loggerIndex = secNr; // the index of the logger name
                        if ((iSs < iPs) && (i > iPs)) {
                            iSs = i;
                        } else if ((iSs < iPs) && (i < iPs)) {
                            iSs = iPs;
                            iPs = i;
                        } else {
                            iPs = i;
                        }
                    }
                    infoPrefix = type.substring(type.indexOf("(") + 1, iPs);
                    // With the level alone, format writes the text after it as the separator.
                    infoSeparator = type.substring(iPs + 1, iSs > iPs ? iSs : type.lastIndexOf(")"));
                    infoSuffix = iSs > iPs ? type.substring(iSs + 1, type.lastIndexOf(")")) : "";
                }
                else
                    throw new NestedParseException("Could not apply pattern " + pattern + " to logger info section: no information level specified in " + type);
            }
            else if (type.startsWith("M")) {
                // The log message:
                if (type.indexOf("*") > -1) {
                    // The asterisk indicates that the item should be inserted at this location:
                    messagePrefix = type.substring(type.indexOf("(") + 1, type.indexOf("*"));
                    // The prefix runs from '(' to the first '*' and the suffix from that '*' to
                    // the last ')'. The default "M( [*] )" gives " [" and "] ", and the E and T
                    // sections follow the same rule.
                    messageSuffix = type.substring(type.indexOf("*") + 1, type.lastIndexOf(")"));
                    messageIndex = ++secNr;
                }
                else
                    throw new NestedParseException("Could not apply pattern " + pattern + " to message section: no asterisk indicating the item itself was found");
            }
            else if (type.startsWith("E")) {
                // The thrown exception:
                if (type.indexOf("*") > -1) {
                    // The asterisk indicates that the item should be inserted at this location:
                    exceptionPrefix = type.substring(type.indexOf("(") + 1, type.indexOf("*"));
                    exceptionSuffix = type.substring(type.indexOf("*") + 1, type.lastIndexOf(")"));
                    exceptionIndex = ++secNr;
                }
                else
                    throw new NestedParseException("Could not apply pattern " + pattern + " to exception section: no asterisk indicating the item itself was found");
            }
            else if (type.startsWith("T")) {
                // The thread ID
                if (type.indexOf("*") > -1) {
                    // The asterisk indicates that the item should be inserted at this location:
                    threadPrefix = type.substring(type.indexOf("(") + 1, type.indexOf("*"));
                    threadSuffix = type.substring(type.indexOf("*") + 1, type.lastIndexOf(")"));
                    threadIndex = ++secNr;
                }
                else
                    throw new NestedParseException("Could not apply pattern " + pattern + " to ThreadID section: no asterisk indicating the item itself was found");
            }
      }
      // This is the last number handed out, so section indices run from 2 to sectionCount, which
      // is 6 for the default.
      sectionCount = secNr;
    }


    /* (non-Javadoc)
     * @see com.ixmevik.log.Formatter#format(com.ixmevik.log.Logger, com.ixmevik.log.Level, java.lang.String, java.lang.Throwable)
     */
    public final String format(Logger logger, Level level, String text, Throwable t) {
        // Flag indicating whether a throwable has been thrown:
        boolean hasThrowable = t != null;
        // The buffer that will be used to construct the message:
        StringBuffer sb = new StringBuffer();
        // A flag indicating whether the first item of the info section is appended already:
        //    - this is important, because if both the level and the logger's name are to be appended, the
        //        prefix and separator go with the first item and the suffix with the second one
        //    - false -> prefix and separator must be added around the item
        //    - true  -> suffix must be appended after the item
        boolean info_prefix = false;
        // Walks the section numbers in ascending order, so sections come out in the order they
        // were numbered. The steps at 1 and sectionCount + 1 match nothing.
        for (int i = 1, c = sectionCount + 1; i <= c; i++) {
            // A fresh Date on every call stamps the moment format runs.
            if (i == dateIndex && dateFormat != null) {
                sb.append(dateFormat.format(new Date()));
            }
            else if (i == levelIndex) {
                if (!info_prefix)
                    sb.append(infoPrefix);
                sb.append(level);
                if (!info_prefix)
                    sb.append(infoSeparator);
                if (info_prefix)
                    sb.append(infoSuffix);
                info_prefix = true;
            }
            else if (i == loggerIndex) {
                if (!info_prefix)
                    sb.append(infoPrefix);
                if (showLoggerName)
                    sb.append(logger.getName());
                if (!info_prefix)
                    sb.append(infoSeparator);
                if (info_prefix)
                    sb.append(infoSuffix);
                info_prefix = true;
            }
            else if ((i == messageIndex) && text != null) {
                sb.append(messagePrefix + getMessage(text) + messageSuffix);
            }
            else if (i == exceptionIndex && hasThrowable) {
                sb.append(exceptionPrefix + getThrowableMessage(t, logger) + exceptionSuffix);
            }
            else if (i == threadIndex) {
                // The thread's name is written, not a numeric ID.
                Thread ct = Thread.currentThread();
                sb.append(threadPrefix + ct.getName() + threadSuffix);
            }
        }
        // A plain "\n" ends every entry on every platform.
        return sb.toString() + "\n";
    }


    /**Transforms this instance to a string form.
     */
    public String toString() {
        return "PatternDrivenFormatter[" + pattern + "]";
    }


    /**Returns the pattern/format specified to this class.
     * 
     * @return The pattern/format specified to this class.
     */
    public String getPattern() {
        return pattern;
    }
}
