package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is used to handle properties needed for a {@link PushTest} program.
 */
public class PushTestProperties
{

  /** Poperty for short help. */
  public static final String h = "h";
  /** Poperty for help. */
  public static final String help = "help";
  /** Property for log level. See com.ixmevik.log.LogSetup for the format. */
  public static final String log = "log";
  /** Property for commandline arguments which are requests. If multiple requests are given they must be separated by whitespace. */
  public static final String requests = "requests";
  /** Property for commandline arguments which are id_notations. If multiple id_notations are given they must be separated by whitespace. */
  public static final String notations = "notations";
  /** Property for commandline arguments which is a file. It should contain a request per line. */
  public static final String file = "file";
  /** Propterty for output level.
  * 0-no extra output, 1-object name, 2-update and operation events, 3-csv data */
  public static final String v = "v";
  /** Property, if coloring should be used. Defaults to true. */
  public static final String coloring = "coloring";
  /** interval for statistic output. */
  public static final String interval = "interval";
  /** If this property is set, the value of this attr name is interpreted as timestamp
  * and compared with now. */
  public static final String datetime = "datetime";
  /** Property which tells PushTest to subscribe also to the status object matching
  * to the request. */
  public static final String status = "status";
  /** Compares datetime values if the attribute value of status-attrib is 1. */
  public static final String status_attrib = "status_attrib";
  /** Property to close program and pushsession object after n milliseconds. */
  public static final String close_after = "close_after";
  /** Property to set options (override any other options). It must be key-value pairs. */
  public static final String proplist = "proplist";

  /**
   * Each descriptor holds the option name, its default as a string and the factory that parses it
   * into the listed type. PushTest merges this table behind the command-line values.
   */
  protected static ValueDescriptorHash hash = new ValueDescriptorHash("PushTestProperties");
  static {
    hash.put(h, new ValueDescriptor(h, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
    hash.put(help, new ValueDescriptor(help, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
    hash.put(log, new ValueDescriptor(log, "1", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(requests, new ValueDescriptor(requests, "", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(notations, new ValueDescriptor(notations, "", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(file, new ValueDescriptor(file, "", SimpleFactory.STRING_FACTORY, "String", 2));
    // A default of 1 prints one line per updated object. Values above 1 add events and above 2 the
    // debug dump.
    hash.put(v, new ValueDescriptor(v, "1", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
    hash.put(coloring, new ValueDescriptor(coloring, "true", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 1));
    // Milliseconds between statistics runs; 0 or less disables them.
    hash.put(interval, new ValueDescriptor(interval, "60000", SimpleFactory.LONG_FACTORY, "Long", 1));
    hash.put(datetime, new ValueDescriptor(datetime, "", SimpleFactory.STRING_FACTORY, "String", 1));
    hash.put(status, new ValueDescriptor(status, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 1));
    // Attribute read from status objects, where "1" enables and "0" disables update counting.
    hash.put(status_attrib, new ValueDescriptor(status_attrib, "IS_MARKET_OPEN", SimpleFactory.STRING_FACTORY, "String", 1));
    hash.put(close_after, new ValueDescriptor(close_after, "", SimpleFactory.LONG_FACTORY, "Long", 2));
    hash.put(proplist, new ValueDescriptor(proplist, "", SimpleFactory.STRING_FACTORY, "String", 2));
  }

  protected static Hashtable helpHash = new Hashtable();
  static {
    helpHash.put(h, "Prints a short help. (For full help use the 'help' parameter).");
    helpHash.put(help, "Prints full help.");
    helpHash.put(log, "See com.ixmevik.log.LogSetup for syntax.");
    helpHash.put(requests, "white space separated list of requests");
    helpHash.put(notations, "white space separated list of id_notations");
    helpHash.put(file, "file of new-line-separated requests");
    helpHash.put(v, "Used to control the output: " +
                    "0 - no extra output, " +
                    "1 - object name, " +
                    "2 - update and operation events, " +
                    "3 - csv data");
    helpHash.put(coloring, "Enables coloring");
    helpHash.put(interval, "Interval for statistic output");
    helpHash.put(datetime, "If set, the value of this attribute name is interpreted as a timestamp an compared with now");
    helpHash.put(status, "If true, subscribes to the matching status object");
    helpHash.put(status_attrib, "Compares datetime values if the attribute value of status-attrib is 1");
    helpHash.put(close_after, "Close program and pushsession after n milliseconds");
    helpHash.put(proplist, "List of properties in the form key1=value1 key2=value2 up to keyN=valueN (highest prio)");
  }

  /**
   * Holder of constants and static tables only; never instantiated.
   */
  private PushTestProperties() { }

  public final static ValueDescriptorHash getValueDescriptorHash() {
    return hash;
  }

  public final static Hashtable getHelpHash() {
    // The static block fills helpHash, so the built-in texts are returned unless the table has
    // been emptied. Only then is HELP_URL tried.
    if (helpHash.size() > 0) {
      return helpHash;
    }

    // Any failure, such as a missing or malformed HELP_URL or a failed connection or load, is
    // caught. A warning is logged and the empty helpHash is returned.
    String loc = hash.getProperty("HELP_URL", hash);
    try {
      Properties help = new Properties();
      URL url = new URL(loc);
      java.io.InputStream is = url.openConnection().getInputStream();
      help.load(is);   // may throw an IOException
      // Properties extends Hashtable, so help loaded from the URL has the same return type as the
      // built-in table.
      return help;
    }
    catch (Exception ex) {
      if (Log.isWarnEnabled()) {
        Log.warn(PushTestProperties.class.getName() + ": could not open help from " + loc);
      }
    }
    return helpHash;
  }

}
