package com.ixmevik.log;

import com.ixmevik.property.ArgvPropertyGetter;
import com.ixmevik.property.PropertiesHelp;

/**
 * LogTest tests the log algorithm.
 */
public class LogTest {

  /**
   * The main method which does the test.
   * @param args Runtime arguments.
   * -&lt;PROPERTY&gt; &lt;VALUE&gt;
   * 
   * Usage:  java com.ixmevik.log.LogTest [-h][OPTIONS ...]
   */
  public static void main(String[] args) {
  
    // With no arguments, or with -h first, usage prints help and ends the process, so nothing
    // below runs.
    if(args.length > 0) {
      if(args[0].equals("-h")) { // user needs help
        usage();
      }
    }
    else
      usage();
    
    // Arguments carrying the "-" prefix are read as property names, each followed by its value.
    ArgvPropertyGetter apg = new ArgvPropertyGetter(args, "-"); // parses the argument options
    
    Logger log = Logger.getLogger("test");
    
    try {
      // Setup runs before the check so that the given options can affect it.
      Setup.propertySetup(apg);
      if(log.isWarnEnabled())
        log.warn("a test log message", new Exception("test exception"));
    }
    catch(Exception e) {
      // Setup failures are printed, not rethrown.
      e.printStackTrace();
    }
  }
  
  /**
   * Method which prints usage information and then exits.
   */
  static void usage() {
    System.out.println("Usage: LogTest [-h][OPTIONS]");
    PropertiesHelp.printOptions(LogProperties.getValueDescriptorHash(),
                                LogProperties.getHelpHash(),
                                2);
    // Exits with status 0, also when no arguments were given.
    System.exit(0);
  }
}
