/*
 * Defines the MDGTest option names, one descriptor per option with its default and value factory,
 * and a help text per option. Both tables are filled in static blocks when the class loads;
 * MDGTest adds the descriptor table to its property container and passes both tables to the help
 * printer. getHelpHash returns the built-in texts and turns to a help URL only when the help table
 * is empty.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Command line properties of MDGTest and their help texts.
 * @see com.ixmevik.mdg.apps.MDGTest
 */
public class MDGTestProperties {

  /*
   * Context specific properties...
   */

  //Help
  public static final String h               = "h";
  public static final String help            = "help";
  /**
   * Read by MDGTest as an int; the descriptor default is "1".
   */
  public static final String threads         = "threads";
  //Xml
  public static final String xml             = "xml";
  /**
   * Passed as an integer to the XML writer's setVerbosity.
   */
  public static final String xverbosity      = "xverbosity";
  //Verbosity
  public static final String v               = "v";
  //Coloring
  public static final String coloring        = "coloring";
  //Tail
  public static final String tail            = "tail";
  //Mode
  public static final String mode            = "mode";
  //Repeat
  public static final String repeat          = "repeat";
  //Logging
  public static final String log             = "log";
  //Cache-Mode
  public static final String cache           = "cache";
  //Properties
  public static final String props           = "props";
  //CC - Starts the GUI ControlCenter
  public static final String cc              = "cc";
  //Requests and Files
  public static final String requests        = "requests";
  /**
   * Used only when no trailing arguments and no requests option are given.
   */
  public static final String file            = "file";
  /**
   * Parsed by MDGTest as space-separated key=value pairs.
   */
  public static final String proplist = "proplist";
  
  
  //Hash and help-hash storage 
  protected static ValueDescriptorHash hash = new ValueDescriptorHash("MDGTestProperties");
  static {
    
    // Each descriptor takes the key, a default as a string, the factory that converts it, a type
    // label, and a level number used when help is printed.
    hash.put(
        h, 
        new ValueDescriptor(h, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
    hash.put(
        help, 
        new ValueDescriptor(help, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
    hash.put(
        threads, 
        new ValueDescriptor(threads, "1", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
    hash.put(
        xml, 
        new ValueDescriptor(xml, "", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(
        xverbosity, 
        new ValueDescriptor(xverbosity, "0", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
    hash.put(
        v, 
        new ValueDescriptor(v, "1", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
    // Defaults to "true", so MDGTest output is highlighted unless coloring is set to false.
    hash.put(
        coloring, 
        new ValueDescriptor(coloring, "true", SimpleFactory.BOOLEAN_FACTORY, "Integer", 2));
    hash.put(
        tail, 
        new ValueDescriptor(tail, "", SimpleFactory.STRING_FACTORY, "String", 2));
    // The default "array" matches MDGTest's initial mode; only "single" changes the fetch path.
    hash.put(
        mode, 
        new ValueDescriptor(mode, "array", SimpleFactory.STRING_FACTORY, "String", 3));
    hash.put(
        repeat, 
        new ValueDescriptor(repeat, "", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(
        log, 
        new ValueDescriptor(log, "1", SimpleFactory.STRING_FACTORY, "String", 3));
    // The default is one of the three names MDGTest accepts for cache; any other value stops the
    // program.
    hash.put(
        cache, 
        new ValueDescriptor(cache, "DEFAULT_REQUEST", SimpleFactory.STRING_FACTORY, "String", 2));
    hash.put(
        props, 
        new ValueDescriptor(props, "", SimpleFactory.STRING_FACTORY, "String", 3));
    hash.put(
        cc, 
        new ValueDescriptor(cc, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 3));
    hash.put(
        requests, 
        new ValueDescriptor(requests, "", SimpleFactory.STRING_FACTORY, "String", 3));
    hash.put(
        file, 
        new ValueDescriptor(file, "", SimpleFactory.STRING_FACTORY, "String", 3));
    hash.put(
        proplist,
        new ValueDescriptor(proplist, "", SimpleFactory.STRING_FACTORY, "String", 2));
  }
  /**
   * Keyed by the same option names as hash, so the help printer can pair each descriptor with its
   * text.
   */
  protected static Hashtable helpHash = new Hashtable();
  static {
    helpHash.put(h, "Prints a short help. (For full help use the 'help' parameter.");
    helpHash.put(help, "Prints full help");
    helpHash.put(threads, "Defines how many threads to use");
    helpHash.put(xml, "Write MDGObject2Xml - startdirectory, file, or STDOUT");
    helpHash.put(xverbosity, "Influences xml output verbosity (0-low,1-normal,2-high)");
    helpHash.put(v, "Influences output verbosity (0-none,1-normal,2-high)");
    helpHash.put(coloring, "Influences output highlighting");
    helpHash.put(tail, "Append <String> to each object request");
    helpHash.put(mode, "Use either 'single' or 'array' for the request mode");
    // MDGTest only honours the cache flag when the value ends in ":true" with the colon.
    helpHash.put(repeat, "<m>[:<n>[true]] - sleep <m> sec, reget objects <n> times, flush cache");
    helpHash.put(log, "See LogSetup for syntax");
    helpHash.put(cache, "See MDGSession for cache constants");
    helpHash.put(props, "Set a properties file name");
    helpHash.put(cc, "Launch the MDG Control Center GUI");
    helpHash.put(requests, "White space separated list of requests");
    helpHash.put(file, "File of new-line-separated requests");
    helpHash.put(proplist,
    "List of properties in the form key1=value1 key2=value2 up to keyN=valueN (highest prio)");
  }
  
  private MDGTestProperties() {
    // not to be constructed.
  }
  
  /**
   * Returns the shared table itself, not a copy, so changes by callers are seen by all users.
   */
  public static final ValueDescriptorHash getValueDescriptorHash() {
    return hash;
  }
  
  /**
   * The static block fills helpHash, so the URL branch below runs only if the table has been
   * emptied.
   */
  public static final Hashtable getHelpHash() {
    //Use the built-in help strings; only if there are none, load them from HELP_URL
    if(helpHash.size() > 0)
      return helpHash;
    
    // HELP_URL is read from the descriptor table; a missing or unreadable URL ends in the catch
    // block.
    final String url = hash.getProperty("HELP_URL", hash);
    Properties helpprops = null;
    try {
      helpprops = new Properties();
      helpprops.load(
          (new URL(url)).openConnection().getInputStream());
      // Properties extends Hashtable, so the loaded file can be returned in place of helpHash.
      return helpprops;
    } catch(Exception e) {
      if(Log.isWarnEnabled())
        Log.warn(
            ""+MDGTestProperties.class.getName()
            +": could not open help from "+url);
      // Any failure to load falls back to the built-in help texts after an optional warning.
      return helpHash;  //Return the default, hard coded help strings....
    }
  }
  
}
