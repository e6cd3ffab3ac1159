/*
 * Writes formatted log messages to a file and moves to a newly named file when a size, age or
 * daily clock-time condition is met. Each constructor ends in configure, which picks the naming
 * scheme, opens the first file in append mode and arms the condition through setMaxSize, setMaxAge
 * or setClockTime. Before each write, append tests the condition and may call rollOver, which
 * makes the next name with generateFileName, reopens the writer and re-arms the condition. Write
 * errors are stored for getLastException, not thrown.
 */
package com.ixmevik.log;

import com.ixmevik.exceptions.NestedParseException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class RollingFileAppender extends AppenderBase {
  /**
   * Raw text after "=" in the condition part of a setup string; only the string constructor sets
   * it, otherwise configure uses one MB, one day or "00:00:00".
   */
  private String conditionValue = null;
  private BufferedWriter writer;
  private DecimalFormat counterFormat;
  private SimpleDateFormat dateFormat;
  private Exception lastException;
  private int countVar;
  private int rolloverCond;
  private int counter;
  /**
   * Characters counted since the last rollover under CONDITION_SIZE; it sums String lengths, not
   * encoded bytes.
   */
  private long bytesWritten;
  private String fileNamePrefix;
  private String fileNameSuffix;
  private String currentFileName;
  private long maxSize;
  private long nextRolloverTime;
  private String clockTimeSpec;
  private long maxAge;
  /**
   * Time of the previous generated name in milliseconds; 0 means none yet, so the first date-based
   * name never gets a running number.
   */
  private long lastNameTime = 0;
  public static final long AGE_ONE_MINUTE = 60;
  public static final long AGE_ONE_HOUR = 3600;
  public static final long AGE_ONE_DAY = 86400;
  public static final long AGE_ONE_WEEK = 604800;
  public static final long SIZE_ONE_KB = 1024;
  public static final long SIZE_ONE_MB = 1048576;
  public static final int COUNTVAR_TWODIGIT = 0;
  public static final int COUNTVAR_THREEDIGIT = 1;
  public static final int COUNTVAR_FOURDIGIT = 2;
  public static final int COUNTVAR_DATE = 3;
  public static final int COUNTVAR_DATETIME = 4;
  public static final int COUNTVAR_TIMESTAMP = 5;
  public static final int CONDITION_SIZE = 0;
  public static final int CONDITION_AGE = 1;
  public static final int CONDITION_CLOCKTIME = 2;

  public RollingFileAppender() {
    configure("", COUNTVAR_DATETIME, ".log", 0);
  }


  public RollingFileAppender(String prefix, int countVar, String suffix) {
    configure(prefix, countVar, suffix, 0);
  }

  public RollingFileAppender(String prefix, int countVar, String suffix, int rolloverCond) {
    configure(prefix, countVar, suffix, rolloverCond);
  }

  /**
   * Expects "prefix:countVar:suffix:condition[=value]", e.g.
   * "app_:COUNTVAR_DATE:.log:CONDITION_SIZE=500000". The first three parts end at the first three
   * colons, and everything after the third colon is the condition, so
   * "CONDITION_CLOCKTIME=06:30:00" keeps its own colons.
   */
  public RollingFileAppender(String initString) {
    int start, end;
    String prefix;
    String countVar, suffix, rollcond;
    int intCountVar = COUNTVAR_FOURDIGIT,
        cond = CONDITION_CLOCKTIME;
    if (initString == null)
      throw new NestedParseException("Supplied setup string is null.");
    init(initString);
    if (this.formatterSetup != null) {
        this.setFormatter(this.formatterSetup);
    }
    try {
      StringTokenizer st = new StringTokenizer(this.appenderSetup, ":");
      // StringTokenizer skips empty tokens, so an empty prefix as in "::" leaves too few tokens
      // and is rejected.
      if (st.countTokens() < 4)
        throw new NestedParseException("Too few tokens in setup string.");
      start = 0;
      end = appenderSetup.indexOf(":", start);
      prefix = this.appenderSetup.substring(start, end);
      start = end + 1;
      end = appenderSetup.indexOf(":", start);
      countVar = this.appenderSetup.substring(start, end);
      start = end + 1;
      end = appenderSetup.indexOf(":", start);
      suffix = this.appenderSetup.substring(start, end);
      start = end + 1;
      rollcond = this.appenderSetup.substring(start);
      end = rollcond.indexOf("=");
      if (end > -1) {
        this.conditionValue = rollcond.substring(end + 1);
        rollcond = rollcond.substring(0, end);
      }
      // Unknown names fall through to COUNTVAR_DATETIME.
      if (countVar.equals("COUNTVAR_TWODIGIT"))
        intCountVar = COUNTVAR_TWODIGIT;
      else if (countVar.equals("COUNTVAR_THREEDIGIT"))
        intCountVar = COUNTVAR_THREEDIGIT;
      else if (countVar.equals("COUNTVAR_FOURDIGIT"))
        intCountVar = COUNTVAR_FOURDIGIT;
      else if (countVar.equals("COUNTVAR_DATE"))
        intCountVar = COUNTVAR_DATE;
      else if (countVar.equals("COUNTVAR_TIMESTAMP"))
        intCountVar = COUNTVAR_TIMESTAMP;
      else
        intCountVar = COUNTVAR_DATETIME;
      cond = CONDITION_CLOCKTIME;
      // Any other text, including a misspelling, gives a daily clock-time rollover.
      if (rollcond.equals("CONDITION_AGE"))
        cond = CONDITION_AGE;
      else if (rollcond.equals("CONDITION_SIZE"))
        cond = CONDITION_SIZE;
      else
        cond = CONDITION_CLOCKTIME;
      configure(prefix, intCountVar, suffix, cond);
    } catch (Throwable ex) {
      // configure may have opened the file before failing on the condition value, so the writer is
      // closed before the error is rethrown.
      if (this.writer != null)
        close();
      throw new NestedParseException("Could not initialize Appender.", ex);
    }
  }

  /**
   * Checks only the upper bound of each code, then stores the naming settings, opens the first
   * file and arms the condition. counterFormat or dateFormat must be set before generateFileName
   * runs.
   */
  private void configure(String prefix, int countVar, String suffix, int condition) {
    if (countVar > COUNTVAR_TIMESTAMP)
      throw new NestedParseException("Value of countVar (" + countVar + ") not supported");
    if (condition > CONDITION_CLOCKTIME)
      throw new NestedParseException("Value of rolloverCond (" + condition + ") not supported");
    this.countVar = countVar;
    this.rolloverCond = condition;
    this.fileNamePrefix = prefix;
    this.fileNameSuffix = suffix;
    this.counter = 0;

    switch (countVar) {
      case COUNTVAR_TWODIGIT:
        this.counterFormat = new DecimalFormat("#00");
        break;
      case COUNTVAR_THREEDIGIT:
        this.counterFormat = new DecimalFormat("#000");
        break;
      case COUNTVAR_FOURDIGIT:
        this.counterFormat = new DecimalFormat("#0000");
        break;
      case COUNTVAR_DATE:
        this.dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        break;
      case COUNTVAR_DATETIME:
        this.dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        break;
    }

    try {
      this.currentFileName = generateFileName(prefix, countVar, suffix);
      // Opening with append true means a restart that reuses a name, such as a counter name
      // "app_01.log", continues that file.
      this.writer = new BufferedWriter(new FileWriter(currentFileName, true));
    } catch (IOException ex) {
      throw new NestedParseException("problems creating file", ex);
    }
    switch (condition) {
      case CONDITION_SIZE:
        long condVal = SIZE_ONE_MB;
        if (this.conditionValue != null)
          try {
            condVal = Long.parseLong(this.conditionValue);
          } catch (Exception ex) {
            throw new NestedParseException("Could not initialize Appender::max size.", ex);
          }
        setMaxSize(condVal);
        break;
      case CONDITION_AGE:
        condVal = AGE_ONE_DAY;
        if (this.conditionValue != null)
          try {
            condVal = Long.parseLong(this.conditionValue);
          } catch (Exception ex) {
            throw new NestedParseException("Could not initialize Appender::max age.", ex);
          }
        setMaxAge(condVal);
        break;
      case CONDITION_CLOCKTIME:
          // Must match HH:mm:ss, the pattern setClockTime parses.
          String clocktime = "00:00:00";
        if (this.conditionValue != null)
            clocktime = this.conditionValue;
        setClockTime(clocktime);
        break;
    }
  }

  /**
   * Examples: with FOURDIGIT the third name gets "0003"; with DATE it gets "2024_03_05_2" if the
   * first two were made the same day. With TIMESTAMP the appendix is currentTimeMillis()/1000.
   */
  private final String generateFileName(String prefix, int countVar, String suffix) {
    String appendix;
    long timeMillis = System.currentTimeMillis();
    switch (countVar) {
      case COUNTVAR_TWODIGIT:
      case COUNTVAR_THREEDIGIT:
      case COUNTVAR_FOURDIGIT:
        counter++;
        appendix = this.counterFormat.format(counter);
        break;
      case COUNTVAR_DATE:
      case COUNTVAR_DATETIME:
        counter++;
        appendix = this.dateFormat.format(new Date());
        // several names within one second (one day for DATE) get a running number so they stay
        // distinct
        if (lastNameTime != 0 && appendix.equals(this.dateFormat.format(new Date(lastNameTime)))) {
          appendix += "_" + counter;
        } else {
          // Because the counter is reset here, the next name within the same second (or day) gets
          // "_1", the one after it "_2", and so on.
          counter = 0;
        }
        break;
      default:
        counter++;
        appendix = timeMillis / 1000 + "";
    }
    lastNameTime = timeMillis;
    return prefix + appendix + suffix;
  }

  /**
   * The condition is re-armed from the current time, so the next age rollover comes maxAge seconds
   * after this roll, not after the old deadline.
   */
  private final void rollOver() {
    currentFileName = generateFileName(fileNamePrefix, countVar, fileNameSuffix);
    try {
      writer.flush();
      writer.close();
      writer = new BufferedWriter(new FileWriter(currentFileName, true));
    } catch (IOException ex) {
    }
    switch (rolloverCond)
    {
      case CONDITION_SIZE:
        bytesWritten = 0;
        break;
      case CONDITION_AGE:
        setMaxAge(this.maxAge);
        break;
      case CONDITION_CLOCKTIME:
        setClockTime(this.clockTimeSpec);
        break;
    }
  }

  /**
   * Under the time conditions the roll happens before writing, so a message arriving after the
   * deadline is the first line of the new file.
   */
  public final synchronized void append(Logger logger, Level level, String message, Throwable t) {
    String msg = this.getFormatter().format(logger, level, message, t);
    if ((rolloverCond == CONDITION_AGE || rolloverCond == CONDITION_CLOCKTIME) && (nextRolloverTime <= System.
        currentTimeMillis())) {
      rollOver();
    } else if (rolloverCond == CONDITION_SIZE)
    {
      // Example: maxSize 1048576 with 1048500 counted; a 100-character message gives 1048600,
      // rollOver resets the count to 0, and that message goes into the new file.
      bytesWritten += msg.length();
      if (bytesWritten >= maxSize) {
        rollOver();
      }
    }
    try {
      writer.write(msg);
      writer.flush();
    } catch (IOException e) {
      lastException = e;
    }
  }


  /**
   * Returns the last write error and clears it, so each error is reported once; null means none
   * since the previous call.
   */
  public final Exception getLastException() {
    Exception temp = this.lastException;
    this.lastException = null;
    return temp;
  }

  /**
   * Also switches to age rollover. Example: maxAge 86400 sets the deadline to now plus 86400000
   * ms.
   */
  public final void setMaxAge(long maxAge) {
    this.rolloverCond = CONDITION_AGE;
    this.maxAge = maxAge;
    this.nextRolloverTime = System.currentTimeMillis() + maxAge * 1000;
  }


  public final void setMaxSize(long maxSize) {
    this.rolloverCond = CONDITION_SIZE;
    this.maxSize = maxSize;
  }


  /**
   * Also switches to clock-time rollover. Today's date plus the spec is parsed in local time, and
   * one day (86400000 ms) is added if that moment has passed: at 14:00, "06:30:00" means tomorrow
   * 06:30.
   */
  public final void setClockTime(String clocktimeSpec) {
    this.rolloverCond = CONDITION_CLOCKTIME;
    this.clockTimeSpec = clocktimeSpec;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    String todayString = dateFormat.format(new Date());
    String absolutDateString = todayString + " " + clocktimeSpec;
    Date rolloverDate = null;
    dateFormat.applyPattern("yyyy.MM.dd HH:mm:ss");
    try {
      rolloverDate = dateFormat.parse(absolutDateString);
      long rolloverMillis = rolloverDate.getTime();
      if (rolloverMillis - System.currentTimeMillis() > 0)
        this.nextRolloverTime = rolloverMillis;
      else
        this.nextRolloverTime = rolloverMillis + 1000 * 60 * 60 * 24;
    } catch (ParseException ex) {
      throw new NestedParseException("Could not parse clocktime", ex);
    }

  }

  /**
   * Synchronized with append so no message is written while the writer closes; flush and close
   * errors are ignored.
   */
  public final synchronized void close() {
    try {
      writer.flush();
      writer.close();
    } catch (IOException e) {
    }
  }

  public String toString() {
    return "RollingFileAppender[" + currentFileName + ", "+ conditionValue+", "+ rolloverCond + "]";

  }
}
