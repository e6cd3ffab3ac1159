/*
 * Command-line driver that parses options, opens a session, fetches a list of object requests and
 * prints them or writes them as XML. main first calls ParseCmdLineOptions, which fills the static
 * fields (loginValues, threadCount, mode, cacheMode, repeat settings, xmlWriter) that the later
 * methods read. It then creates a session, gathers requests through collectRequests from trailing
 * arguments, the requests property or a request file, and fetches them with handleRequests or
 * handleRequestsThreaded in one or more passes. Usage prints help and ends the process, so its
 * callers never continue past it. Cleanup happens in main's finally block, or in MDGTestExiter
 * when the Control Center GUI is running.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.log.LogProperties;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGProperties;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.controlcenter.CCFrame;
import com.ixmevik.mdg.controlcenter.MDGControlCenter;
import com.ixmevik.mdg.server.MDGObject2Xml;
import com.ixmevik.property.ArgvPropertyGetter;
import com.ixmevik.property.KeyValuePairPropertyGetter;
import com.ixmevik.property.PropertiesGetter;
import com.ixmevik.property.PropertiesHelp;
import com.ixmevik.property.ValueContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MDGTest is a test and example for the usage of the MDG Java API.
 * It can process some cmdline parameters and a file of requests to 
 * gather instances of <code>MDGObject</code>s. Optionally it can start
 * the GUI called <i>MDG Control Center</i>.<br>
 * See <code>MDGTestProperties</code> for a list of cmdline parameters.
 */
public class MDGTest {

  /**
   * Number of worker threads; main lowers it to the request count, so each thread gets at least
   * one request.
   */
  static int                 threadCount = 1;
  /**
   * Extra passes after the first one; main decrements it after each pass and stops once it drops
   * below zero.
   */
  static int                 repeatCount = 0;
  static int                 repeatDelaySeconds = 0;
  /**
   * Set only by a repeat value ending in ":true"; clears the object cache between passes.
   */
  static boolean             clearCacheOnRepeat = false;
  
  /**
   * Stays null unless the xml option is given and the writer opens without an IOException; every
   * XML write is guarded by a null check.
   */
  static MDGObject2Xml       xmlWriter;
  
  /**
   * Appended to every request by buildRequestUrl when not null.
   */
  static String              tail = null;
  /**
   * Only "single" (any case) selects per-request fetching; any other value uses the batch array
   * call.
   */
  static String              mode = "array";
  /**
   * Passed to every getInstance and getArray call; set from the cache option to one of the
   * MDGSession request constants.
   */
  static int                 cacheMode = 0;

  /**
   * Holds every property source assembled in ParseCmdLineOptions; collectRequests and printObject
   * read from it later.
   */
  static ValueContainer      loginValues;
  static PropertiesGetter    propertiesGetter = null;
  
  static boolean             controlCenterEnabled = false;
  static CCFrame             controlCenterFrame;
  static MDGSession          session;
  
  static PrintStream         out = System.out;
  /**
   * Left at 0 if the v option cannot be read, which suppresses printObject output.
   */
  static int                 outputVerbosity;
  
  private MDGTest() {
  }
  
  /**
   * Prints out informations about how to use MDGTest.
   */
  public static void Usage(String errorMsg, int helpLevel) {
    
    // A non-null message also makes the exit status 1 instead of 0.
    if(errorMsg != null) {
      out.println("Error: " + errorMsg);
    }
    out.print(
    "This is MDGTest: A test program for MDG Java API version 2.2.5.2.2.5"+
    "\n"+
    "Usage: MDGTest [MDG Options] [MDGTest Options] [Login Options] [requests] ...\n"+
    "Options:\n");
    //Login Properties
    PropertiesHelp.printOptions(LoginProperties.getValueDescriptorHash(), LoginProperties.getHelpHash(), helpLevel);
    //General Properties
    PropertiesHelp.printOptions(MDGTestProperties.getValueDescriptorHash(), MDGTestProperties.getHelpHash(), helpLevel);
    //HTTP and SOCKS settings
    PropertiesHelp.printOptions(MDGProperties.getValueDescriptorHash(), MDGProperties.getHelpHash(), helpLevel);
    //Logging Properties
    PropertiesHelp.printOptions(LogProperties.getValueDescriptorHash(), LogProperties.getHelpHash(), helpLevel);
    
    // Uses the runtime class name so the examples show the command that actually runs this class.
    String testClassname = MDGTest.class.getName();
    
    out.print("Examples: (assumes your CLASSPATH is set correctly)\n"
    + " java " + testClassname
    + " -" + MDGTestProperties.log    + " INFO"
    + " -" + MDGTestProperties.xml    + " out.xml"
    + " -" + LoginProperties.id_application
    + " xxx"
    + " -" + LoginProperties.login
    + " yyy"
    + " -" + LoginProperties.password
    + " zzz"
    + " 'prices/quote?VERSION=2&ID_NOTATION=161766'"
    + "\n"

    + " java " + testClassname
    + " -" + MDGTestProperties.log    + " ACCT"
    + " -" + MDGTestProperties.threads + " 2"
    + " -" + LoginProperties.id_application
    + " xxx"
    + " -" + LoginProperties.login
    + " yyy"
    + " -" + LoginProperties.password
    + " zzz"
    + " -" + MDGTestProperties.file + " example_requests.txt"
    + "\n"
    
    + " java " + testClassname
    + " -" + MDGTestProperties.log    + " DEBUG"
    + " -" + MDGTestProperties.mode + " single"
    + " -" + LoginProperties.id_application
    + " xxx"
    + " -" + LoginProperties.login
    + " yyy"
    + " -" + LoginProperties.password
    + " zzz"
    + " -" + MDGTestProperties.file + " example_requests.txt"
    + "\n"

    + " java " + testClassname
    + " -" + MDGTestProperties.log    + " OFF"
    + " -" + MDGTestProperties.xml    + " -"
    + " -" + LoginProperties.id_application
    + " xxx"
    + " -" + LoginProperties.login_user
    + " yyy"
    + " -" + LoginProperties.password
    + " zzz"
    + " 'general/descriptor?WKN=710000'"
    + " 'general/descriptor?ID_NOTATION=20735'"
    + "\n"

    + " java " + testClassname
    + " -" + MDGTestProperties.log    + " OFF"
    + " -" + MDGTestProperties.xml    + " -"
    + " -" + MDGProperties.AUTH_ID_NAME
      + " XID"
    + " -" + MDGProperties.AUTH_ID_VALUE
      + " xxx"
    + " 'general/descriptor?WKN=710000'"
    + "\n"
    );
    
    // Usage never returns: help requests exit with 0, errors with 1.
    System.exit(errorMsg != null ? 1 : 0);
  }

  public static void main(String[] argv) {
    
    // Usage exits, so the argv[0] checks below are reached only with exactly one argument.
    if (argv.length <= 1) {
      if (argv.length == 0) {
        Usage("Too few arguments", 3);
      }
      if (argv[0].equalsIgnoreCase("-h")) {
        Usage(null, 3);
      } else if (argv[0].equalsIgnoreCase("-help") || argv[0].equalsIgnoreCase("--help")) {
        Usage(null, 2);
      }
    }

    int returnCode = 0;
	long startms;
    // parse command line parameters
	 int offset = ParseCmdLineOptions(argv);

    MDGConfig config = null;
    try {
      // A bad configuration value ends the program through Usage, so config is never null past
      // this point.
      config = MDGConfig.getMDGConfig(loginValues);
    } catch (MDGConfigException e) {
      Usage("Bad config value: "+e.getMessage(), 3);
    }
    
    MDGSessionLogin login = new MDGSessionLogin(loginValues, config);
    try {
      session = login.createSession();
    } catch (Exception e) {
      Usage("Error while creating MDGSession: "+e.getMessage(), 3);
    }
    
    // The GUI is launched only after the session exists; the exiter listener does the cleanup when
    // its window closes.
    if (controlCenterEnabled) {
      controlCenterFrame = MDGControlCenter.launch();
      controlCenterFrame.addWindowListener(new MDGTestExiter());
    }

    // collect usersupplied requests from commandLine and filename
    String[] requests = collectRequests(argv, offset, tail, null);
	    
    // Lowering the count keeps requests.length / threads at 1 or more in handleRequestsThreaded;
    // with no requests it becomes 0 and the single-threaded path runs on an empty array.
    if (threadCount > requests.length)
      threadCount = requests.length;

    boolean repeat = true;
    try {
      while (repeat) {

        startms = System.currentTimeMillis();

        // and finally go for the requests
        if (threadCount > 1)
          handleRequestsThreaded(session, requests, threadCount);
        else 
          handleRequests(session, requests);
        
        // Measured around the fetch only, so the logged time covers all threads, because
        // handleRequestsThreaded joins them before returning.
        final long elapsedms = System.currentTimeMillis() - startms;
        
        if (Log.isAcctEnabled())
          Log.acct("MDGTest:HandleRequestTime: "+elapsedms+"ms");
        
        if (Log.isInfoEnabled()) {  
          Log.info("CacheStats: "+session.getMDGObjectCache().statsLine());
          Log.info("CacheReport: "+session.getMDGObjectCache().statsReport());
        }
          
        // Example: repeatCount 2 gives passes with counts 2→1, 1→0 and 0→-1, so three passes in
        // total; the default 0 gives one pass.
        repeatCount--;
        repeat = repeatCount >= 0;

        if(repeat) {
          // Without clearing, later passes may be served from the cache filled by the first one.
          if(clearCacheOnRepeat)
            session.getMDGObjectCache().clear();
  
          if(Log.isInfoEnabled())
            Log.info((clearCacheOnRepeat?"Cleared cache and ":"")+"Finished"+"\n");
    
          try {
            // Delay is given in seconds; the default 0 means the next pass starts at once.
            Thread.sleep(repeatDelaySeconds * 1000);
          } catch (InterruptedException ignore) {}
        }
      }
    } catch (Exception ex) {  
      
      // Any exception from a pass ends the loop and sets exit status 1.
      returnCode = 1;
      System.err.println("Error: "+ex);
      ex.printStackTrace();

    } finally {
      
      // With the GUI running the process stays alive; MDGTestExiter closes the writer and session
      // and exits instead.
      if (!controlCenterEnabled) {
        closeXmlWriter();
      
        session.close();
      
        System.exit(returnCode);
      }
    }
  }
  
  public static int ParseCmdLineOptions(String[] argv){
	    // Options start with "-"; the getter also records where the remaining non-option arguments
	    // begin.
	    ArgvPropertyGetter argvPropertyGetter = new ArgvPropertyGetter(argv,"-");    
	    
	    int offset = argvPropertyGetter.getRemainingIndex();
	    // Catches -h and -help when they come with other arguments, which the length check in main
	    // does not.
	    if ( argvPropertyGetter.hasProperty("h") ) {
	      Usage(null, 3);
	    }
	    if ( argvPropertyGetter.hasProperty("help") ) {
	      Usage(null, 2);
	    }
	    
	    loginValues = new ValueContainer("cmdline", argvPropertyGetter);
	    // Read from the command-line getter directly, so login_props can only be given on the
	    // command line.
	    final String loginPropertiesSource = argvPropertyGetter.getProperty("login_props");
	    if(loginPropertiesSource != null) {
	      try {
	        propertiesGetter = new PropertiesGetter(loginPropertiesSource);
	        loginValues.addElement(propertiesGetter);
	      } catch(Exception e) {
	        Usage("Init of properties with file  "+loginPropertiesSource+" failed: "+e.getMessage(), 3);
	      }
	    }
	    
	    // The id values are put into the command-line getter that loginValues wraps; xid wins when
	    // both xid and zid are given.
	    if(loginValues.getProperty("xid") != null) {
	      argvPropertyGetter.put("AUTH_ID_NAME", "XID");
	      argvPropertyGetter.put("AUTH_ID_VALUE", loginValues.getProperty("xid"));
	      argvPropertyGetter.put("NO_XID_REQUEST", "true");
	    }
	    else if(loginValues.getProperty("zid") != null) {
	      argvPropertyGetter.put("AUTH_ID_NAME", "ZID");
	      argvPropertyGetter.put("AUTH_ID_VALUE", loginValues.getProperty("zid"));
	      argvPropertyGetter.put("NO_XID_REQUEST", "true");
	    }
	    
	    // Any direct id login disables id requests and auto refresh, and supplies a CHOST_LIST
	    // only when none is configured.
	    if(loginValues.hasProperty("AUTH_ID_VALUE")) {
	      argvPropertyGetter.put("NO_XID_REQUEST", "true");
	      argvPropertyGetter.put("XID_AUTO_REFRESH", "false");
	      
	      if(loginValues.getProperty("CHOST_LIST") == null)
	        argvPropertyGetter.put("CHOST_LIST", "gateway.example");
	    }
	    
	    loginValues.addElement(MDGTestProperties.getValueDescriptorHash());
	    loginValues.addElement(LogProperties.getValueDescriptorHash());
	    loginValues.addElement(LoginProperties.getValueDescriptorHash());
	
	    // The props key is looked up after the descriptor hashes are added, and the file is
	    // inserted at position 1, after the command-line getter.
	    final String propertiesSource = loginValues.getProperty("props");
	    if(propertiesSource != null) {
	      try {
	        propertiesGetter = new PropertiesGetter(propertiesSource);
	        loginValues.insertElementAt(propertiesGetter, 1);
	      } catch(Exception e) {
	        Usage("Init of properties with file  "+propertiesSource+" failed: "+e.getMessage(), 3);
	      }
	    }
	    
	    // Parsed as space-separated key=value pairs and inserted at position 0 of the container.
	    final String proplist = loginValues.getProperty(MDGTestProperties.proplist);
	    if(proplist != null) {
	        KeyValuePairPropertyGetter keyValuePairPropertyGetter = new KeyValuePairPropertyGetter(MDGTestProperties.proplist, proplist, " ", "=");
	        loginValues.insertElementAt(keyValuePairPropertyGetter, 0);
	    }
	    
	    final String xmlWriterBase = loginValues.getProperty("xml");
	    if(xmlWriterBase != null) {
	    try {
	        xmlWriter = new MDGObject2Xml(xmlWriterBase);
	        // An IOException here is only printed; xmlWriter then stays null and no XML is
	        // written.
	        xmlWriter.setVerbosity(loginValues.getInteger("xverbosity"));
	      } catch(IOException ioe) {
	        ioe.printStackTrace();
	      }
	    }
	    
	    // Copies the lowercase log value onto the LOG key only when both keys are present.
	    if(loginValues.getProperty("log") != null && loginValues.getProperty("LOG") != null)
	        argvPropertyGetter.put("LOG", loginValues.getProperty("log"));
	    
	    // Called after all property sources have been added, so the setup sees the file and
	    // proplist values as well.
	    Setup.propertySetup(loginValues);
	    
	    //THREADS
	    try {
	      // An unreadable value leaves threadCount at its initial 1.
	      threadCount = loginValues.intValue(MDGTestProperties.threads);
	    } catch (Exception e) {
	    }
	
	    if(loginValues.hasProperty(MDGTestProperties.tail))
	      tail = loginValues.getProperty(MDGTestProperties.tail);
	
	    if(loginValues.hasProperty(MDGTestProperties.mode))
	      mode = loginValues.getProperty(MDGTestProperties.mode);
	
	    //CACHE
	    {
	      final String cache = loginValues.getProperty("cache");
	      if(cache != null) {
	        // Names are compared case-insensitively; any other value ends the program through
	        // Usage with status 1.
	        if(cache.equalsIgnoreCase("DEFAULT_REQUEST"))
	          cacheMode = MDGSession.DEFAULT_REQUEST;
	        else if(cache.equalsIgnoreCase("READTHROUGH_CACHE_REQUEST"))
	          cacheMode = MDGSession.READTHROUGH_CACHE_REQUEST;
	        else if(cache.equalsIgnoreCase("BYPASS_CACHE_REQUEST"))
	          cacheMode = MDGSession.BYPASS_CACHE_REQUEST;
	        else
	          Usage("Wrong parameter value for cache: "+cache, 3);
	      }
	    }
	    
	    //REPEAT
	    repeatCount = 0;
	    {
	        String repeat = loginValues.getProperty(MDGTestProperties.repeat);
	        if(repeat != null) {
	          // Example: "5:3:true" sets clearCacheOnRepeat, is cut to "5:3", then gives a 5
	          // second delay and 3 extra passes.
	          if(repeat.endsWith(":true")) {
	            clearCacheOnRepeat = true;
	            repeat = repeat.substring(0, repeat.lastIndexOf(":true"));
	          }
	          
	          if(repeat.indexOf(":") > 0) {
	            try {
	              // A non-numeric part here is ignored and leaves the earlier values in place.
	              repeatDelaySeconds = new Integer(repeat.substring(0, repeat.indexOf(":"))).intValue();
	              repeatCount = new Integer(repeat.substring(repeat.indexOf(":")+1)).intValue();
	            } catch (Exception ignore) {};
	          } else {
	            // A value without a colon only sets the delay; this parse has no try, so a
	            // non-numeric value throws out of ParseCmdLineOptions.
	            repeatDelaySeconds = new Integer(repeat).intValue();
	          }
	        }
	    }
	    
	    //CC
	    try {
	      controlCenterEnabled = loginValues.booleanValue("cc");
	    } catch (Exception ignore) {};
	    
	    
	    try {
	      // A failure leaves outputVerbosity at 0, so nothing is printed.
	      outputVerbosity = loginValues.intValue("v", 1);
	    } catch(Exception ignore) {};
	    
	    return offset; 
  }
  
  /**
   * Does the work of asking the MDG for the objects.
   * This method can be called by multiple threads.
   */
  static void handleRequests(MDGSession mdgSession, String[] requests) {
    
    // Single mode fetches each request on its own; an exception is reported and the loop moves on
    // to the next request.
    if(mode.equalsIgnoreCase("single")) {
      for(int i=0; i<requests.length; i++) {
        try {
          MDGObject  mdgObject = MDGObject.getInstance(mdgSession, requests[i], cacheMode);
          
          if(xmlWriter != null && mdgObject.isValid()) {
            xmlWriter.MDGObjectToXml(mdgObject);
          }
          if(outputVerbosity > 0)
            printObject(mdgObject);
          
        } catch(Exception ex) {
          System.err.println("+++Exception:    HandleObjectRequests::single "+ex);
          System.err.println("+++Occured for: "+requests[i]);
          ex.printStackTrace();
        }
      }
    } else {

        // Declared outside the try so the catch block can report the index reached; it is still 0
        // if getArray itself threw.
        int i = 0;
        
        try {        
          
          // One batch call for all requests; an exception anywhere stops XML writing and printing
          // for the whole batch.
          MDGObject[] mdgObjectArray = MDGObject.getArray(mdgSession, requests, cacheMode);
          
          if(xmlWriter != null) {
            for(i=0; i<requests.length; i++) {
              // Only valid objects are written as XML, while printing below covers all of them.
              if(mdgObjectArray[i].isValid())
                xmlWriter.MDGObjectToXml(mdgObjectArray[i]);
            }
          }
          
          if(outputVerbosity > 0)
            for(i=0; i<requests.length; i++)
              printObject(mdgObjectArray[i]);
          
        } catch(Exception ex) {
          System.err.println("+++Exception:    HandleObjectRequests::array "+ex);
          System.err.println("+++Occured for: "+requests[i]);
          System.err.println("+++"+ex.getMessage());
          ex.printStackTrace();
        }
    }
  }


  /**
   * Launches a set of threads, each handling its share of the requests.
   */
  static void handleRequestsThreaded(final MDGSession sessionForThread, final String[] requests, final int threads) {
    
    // setup threads
    Thread t[] = new Thread[threads]; 

    // Example with 10 requests and 3 threads: slices are [0,3), [3,6) and [6,10), the last thread
    // taking the remainder.
    int offset = 0; 
    int length = requests.length / threads;
    for (int i = 0; i < threads; i++) {
      // the last thread also takes the requests left over by the division
      if (i == threads - 1)
        length = requests.length;
      // Each thread gets its own copy of its slice, but all threads share the same session.
      final String[] requestsForThread = new String[length-offset]; 
      System.arraycopy(requests, offset, requestsForThread, 0, length-offset); 
      t[i] = new Thread(new Runnable() {
        public void run() { 
          
          MDGTest.handleRequests(sessionForThread, requestsForThread);
        } 
      });
      // start processing of objects in new thread
      t[i].start();
      // The next slice starts where this one ended; the length grows by the base slice size.
      offset = length; 
      length += (requests.length / threads);
    }

    // finished with creation of threads - resync with main thread.
    for (int i = 0; i < threads; i++) { 
      try {
        // Joining every thread keeps handleRequestsThreaded blocking until all slices are done; an
        // interrupted join is skipped.
        t[i].join();
      } catch(InterruptedException e) {}
    }
  }

  static void closeXmlWriter() {
    // The null and isOpen checks let both main's finally block and MDGTestExiter call this.
    if(xmlWriter != null && xmlWriter.isOpen())
      xmlWriter.close();
  }

  static String[] collectRequests(String[] argv,
                                  int offsetMDGObjectRequests,
                                  String tail, String pre) {
    
    Vector requests = new Vector();
    
    // Trailing arguments take precedence; the requests property is used before the file property
    // only when there are none.
    if (offsetMDGObjectRequests < argv.length) {
      for (int i=offsetMDGObjectRequests; i<argv.length; i++) {
        try {
          // Each argument is first tried as a request file; if reading it throws an IOException,
          // such as for a missing file, the argument itself becomes a request.
          readRequestFile(argv[i], requests, tail, pre);
        } catch(IOException e) {
          if(Log.isInfoEnabled())
            Log.info("get lines from file exited with exception at "+argv[i]+"::"+e.getMessage());
          requests.addElement(buildRequestUrl(argv[i], tail, pre));
        }
      }
    } else {
      if (loginValues.getProperty(MDGTestProperties.requests) != null) {
        // Tokens are split on single spaces only; tabs stay inside a token.
        StringTokenizer stList = new StringTokenizer(loginValues.getProperty(MDGTestProperties.requests), " ");
        while (stList.hasMoreTokens())
          requests.addElement(buildRequestUrl(stList.nextToken(), tail, pre));
      } else if (loginValues.getProperty(MDGTestProperties.file) != null) {
        try {
          readRequestFile(loginValues.getProperty(MDGTestProperties.file), requests, tail, pre);
        } catch (IOException e) {
          if (Log.isWarnEnabled())
            Log.warn("could not access file "+loginValues.getProperty(MDGTestProperties.file), e);
        }
      }
    }
    // An empty Vector yields an empty array, which main handles without starting threads.
    String[] sRequests = new String[requests.size()];
    return (String[])(requests.toArray(sRequests));
  }

  final static String buildRequestUrl(String request, String tail, String pre) {
    // Example: request "general/descriptor?WKN=710000" with tail "&X=1" and null pre gives
    // "general/descriptor?WKN=710000&X=1".
    return ((request.indexOf("?") >= 0 || pre == null) ? "" : pre) // premix only if parameters have not started yet, and premix is given
           + request
           + (tail != null ? tail : "");
  }

  final static void readRequestFile(String filename, Vector requests, String tail, String pre) throws IOException {
    BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
    String line = null;
    String mixin = null;
    while ((line = br.readLine()) != null) {
      // Lines are trimmed; blank lines are skipped and lines starting with "#" are not requests.
      if ((line = line.trim()).length() > 0) {
        if (!line.startsWith("#"))
          requests.addElement(buildRequestUrl(mixin != null && line.indexOf('?') < 1 ? mixin+line : line, tail, pre));
        else if (line.startsWith("# PREFIX: "))
          mixin = line.substring(10).trim(); 
      }
    }
    br.close();
  }
  
  static void printObject(MDGObject mdgObject) {
    // The coloring option defaults to true in MDGTestProperties, so plain output needs it set to
    // false.
    if (! loginValues.booleanValue("coloring")) {
      out.println("got MDGObject:"+mdgObject+" status: "+mdgObject.getStringStatusCode()+":"+mdgObject.getStatusMessage());
    } else {
      // 47=bg col. white 49=bg col. std
      out.println("got MDGObject: \033[47m"+mdgObject+" status: "+mdgObject.getStringStatusCode()+":"+mdgObject.getStatusMessage()+"\033[49m");
    }
  }

}
