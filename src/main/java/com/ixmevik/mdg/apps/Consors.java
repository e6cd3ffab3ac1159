/*
 * Command-line client that reads options into a shared static value container, picks a login
 * method to open a push session, collects request strings from arguments, properties or files,
 * subscribes each one and prints every update to stdout. main must call parseCmdLineOptions first,
 * because the constructor and getRequests read the static container it fills. It then builds the
 * config and session and gathers the requests. Last comes the constructor, which subscribes,
 * schedules count reports and blocks the calling thread until close_after elapses before closing
 * the session. Each Callback counts updates for its request, and produce, run by the session
 * scheduler, logs and resets those counts and then reschedules itself.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.log.LogProperties;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGProperties;
import com.ixmevik.mdg.push.PushCallback;
import com.ixmevik.mdg.push.PushConfig;
import com.ixmevik.mdg.push.PushObject;
import com.ixmevik.mdg.push.PushProperties;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.SessionState;
import com.ixmevik.mdg.push.StateCallback;
import com.ixmevik.mdg.push.Subscription;
import com.ixmevik.property.ArgvPropertyGetter;
import com.ixmevik.property.PropertiesHelp;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.Producer;
import com.ixmevik.util.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is an example for the use of the MDG-API.
 * It subscribes the requests given on the commandline
 * and prints the received updates on stdout.
 */
public class Consors implements Producer {
  /**
   * Assigned only by parseCmdLineOptions; the constructor and getRequests dereference it, so that
   * call has to come first.
   */
  static ValueContainer valueContainer;
  /**
   * Target of usage output; update lines and state lines go to System.out directly.
   */
  static PrintStream out = System.out;
  private PushSession session;
  /**
   * Holds only the object subscriptions, not the status ones, so produce logs one line per
   * requested object.
   */
  private Vector objectSubs = new Vector();
  /**
   * Consructor;
   * switches statecallback on and subscribes items.
   * @param session session to use
   * @param objects Vector of objects to subscribe
   */
  public Consors(PushSession session, Vector objects) {
    this(session, objects, null);
  }
  public Consors(PushSession session, Vector objects, Vector statuses) {
    this.session = session;
    // A Callback with an empty request and no datetime, registered only to print session state
    // changes.
    session.subscribeState(new Callback("", null));
    // Objects and statuses are paired by index, so their sizes must match; on a mismatch this
    // returns before anything is subscribed, scheduled or slept.
    if ((objects != null) && (statuses != null) && (objects.size() != statuses.size())) {
      Log.error("found mismatching size of object- and status-subscription vector");
      return;
    }
    if (objects != null) {
      Subscription[] objectSubscriptions = new Subscription[objects.size()];
      Subscription[] statusSubscriptions = null;
      if (statuses != null) {
        statusSubscriptions = new Subscription[statuses.size()];
      }
      for (int i = 0; i < objects.size(); i++) {
        String objectName = (String) objects.elementAt(i);
        // One Callback serves both the object subscription and the status subscription at the same
        // index, so its counter sums updates from both; for objects ["a"] and statuses ["s"],
        // updates on "a" and "s" raise one counter.
        Callback callback = new Callback(objectName, session.getConfig().getString("datetime"));
        Subscription subscription = new Subscription(objectName, callback);
        objectSubscriptions[i] = subscription;
        objectSubs.addElement(subscription);
        if (statuses != null) {
          statusSubscriptions[i] = new Subscription((String)statuses.elementAt(i), callback);
        } else {
          // Without status subscriptions the callback is marked as having its status already.
          callback.setStatus(true);
        }
      }
      // All object subscriptions go to the session in one call, followed by all status
      // subscriptions in a second call.
      session.subscribe(objectSubscriptions);
      if (statuses != null) {
        session.subscribe(statusSubscriptions);
      }
    }
    // Schedules the first count report; produce then schedules each following one.
    addJob();
    // Without close_after the thread sleeps Long.MAX_VALUE milliseconds, in effect until it is
    // interrupted.
    long closeAfter = Long.MAX_VALUE;
    if (valueContainer.getLong("close_after") != null) {
      closeAfter = valueContainer.getLong("close_after").longValue();
    }
    try {
      Thread.sleep(closeAfter);
    } catch (InterruptedException ex) {
      return;
    } finally {
      // Runs after the timeout and also on interrupt, so the session is closed on both paths.
      session.close();
    }
  }
  /**
   * Run by the session scheduler. For each object subscription it takes and zeroes the counter, so
   * a callback with 5 updates since the last run logs "received 5 updates for" its request and
   * restarts at 0. It then queues the next run.
   */
  public void produce() {
    for(int i = 0; i < objectSubs.size(); i++) {
      Callback callback = ((Callback)((Subscription)objectSubs.elementAt(i)).getCallback());
      Log.acct("received "+ callback.resetCounter() +" updates for "+ callback.getRequest());
    }
    addJob();
  }
  private void addJob() {
    // An interval of zero or less schedules nothing, which turns the periodic count report off.
    long interval = session.getConfig().longValue("interval");
    if (interval > 0) {
      session.getScheduler().addJob(this, System.currentTimeMillis()+interval);
    }
  }
  /**
   * Inner class to handle incoming updates from server.
   */
  class Callback implements PushCallback, StateCallback {
    private String request = "";
    private String datetime = null;
    /**
     * Raised by update callbacks and read and cleared by produce on the scheduler thread, so both
     * sides lock on this Callback.
     */
    private int counter = 0;
    private boolean status = false;
    public Callback(String request, String datetime) {
      this.request = request;
      this.datetime = datetime;
    }
    public int getCounter() {
      return counter;
    }
    public boolean getStatus() {
      return status;
    }
    public String getRequest() {
      return request;
    }
    /**
     * Synchronized together with the increment in callback, so no update arriving between the read
     * and the reset is lost.
     */
    synchronized public int resetCounter() {
      int lastCounter = counter;
      counter = 0;
      return lastCounter;
    }
    public void setStatus(boolean status) {
      this.status = status;
    }
    public void callback(PushObject obj, Subscription sub) {
      synchronized (this) {
        counter++;
      }
      // Prints the raw price, the raw DATETIME_PRICE and the formatted DATETIME_PRICE, separated
      // by spaces.
      System.out.println(obj.getRawValue("PRICE") +"     "+ obj.getRawValue("DATETIME_PRICE") +"     "+ obj.getFormattedValue("DATETIME_PRICE"));
    }
    public void callback(PushSession session, SessionState state) {
      // The ANSI escape codes show the state text in bold on a yellow background and then reset
      // the terminal attributes.
      System.out.println('\u001b'+"[1;43m"+ state.toString() +'\u001b'+"[0m");
    }
  }
  /**
   * Prints the optional error, the option help of five property groups at the given help level and
   * the examples. It then exits with status 1 if a message was given, or 0 otherwise, so it never
   * returns to its caller.
   */
  public static void usage(String message, int helpLevel) {
    String cmdLineName = "Consors";
    if (message != null) {
      out.println("Error: "+ message);
    }
    out.print("Usage: "+ cmdLineName +" [LoginOptions] [ConsorsOptions] [MDGOptions] [PushOptions] [LogOptions] [requests] [files] ...\n");
    PropertiesHelp.printOptions(LoginProperties.getValueDescriptorHash(), LoginProperties.getHelpHash(), helpLevel);
    PropertiesHelp.printOptions(PushTestProperties.getValueDescriptorHash(), PushTestProperties.getHelpHash(), helpLevel);
    PropertiesHelp.printOptions(MDGProperties.getValueDescriptorHash(), MDGProperties.getHelpHash(), helpLevel);
    PropertiesHelp.printOptions(PushProperties.getValueDescriptorHash(), PushProperties.getHelpHash(), helpLevel);
    PropertiesHelp.printOptions(LogProperties.getValueDescriptorHash(), LogProperties.getHelpHash(), helpLevel);
    out.print(
        "Examples: (assumes your CLASSPATH is set correctly)\n"+
        " java "+ Consors.class.getName() +" -"+ PushTestProperties.log +" ACCT -"+ LoginProperties.id_application +" xxx -"+ LoginProperties.login +" yyy -"+ LoginProperties.password +" zzz -"+ PushTestProperties.requests +" '/general/quote?ID_NOTATION=161766'\n"+
        " java "+ Consors.class.getName() +" -log INFO -"+ PushTestProperties.file +" example_requests.txt -"+ LoginProperties.xid +" xxx\n"+
        " java "+ Consors.class.getName() +" -"+ PushTestProperties.log +" INFO -"+ LoginProperties.id_application +" xxx -"+ LoginProperties.login_user +" yyy -"+ LoginProperties.password +" zzz -"+ PushTestProperties.requests +" 'prices/price?VERSION=2&ID_NOTATION=20735'\n"
        );
    System.exit(message != null ? 1 : 0);
  }
  public static void main(String[] args) {
    // A help flag is recognized here only when it is the single argument: -h gives level 3, and
    // -help or --help gives level 2. No arguments exits with an error, and longer calls go on to
    // full option parsing, where the h and help flags are checked again.
    if ((args.length > 1) || (args.length == 0)) {
      if (args.length == 0) {
        usage("Too few arguments", 3);
      }
    } else {
      if (args[0].equalsIgnoreCase("-h")) {
        usage(null, 3);
      } else if (args[0].equalsIgnoreCase("-help") ||
        args[0].equalsIgnoreCase("--help")) {
        usage(null, 2);
      }
    }
    // Has to run before anything that reads valueContainer.
    int remainingIndex = parseCmdLineOptions(args);
    if (valueContainer.booleanValue("h")) {
      usage(null, 3);
    }
    if (valueContainer.booleanValue("help")) {
      usage(null, 2);
    }
    PushConfig config = null;
    try {
      config = PushConfig.getPushConfig(valueContainer);
    } catch (MDGConfigException ex) {
      // usage exits the program, so config is non-null past this block.
      usage("Bad config value: "+ ex.getMessage(), 3);
    }
    PushSession session = null;
    // The first complete set of login data wins, in this order. Adding a branch above another
    // changes which credentials are used. A zid with force_config skips the AUTH_ID branch, so that
    // the zid branch logs in with it.
    try {
      if ((valueContainer.getProperty("id_application") != null) &&
        (valueContainer.getProperty("login") != null) &&
        (valueContainer.getProperty("password") != null)) {
        session = PushSession.getPushInstance(config, valueContainer.getProperty("id_application"), valueContainer.getProperty("login"), valueContainer.getProperty("password"));
      } else if ((valueContainer.getProperty("AUTH_ID_NAME") != null) &&
        (valueContainer.getProperty("AUTH_ID_VALUE") != null) &&
        !((valueContainer.getProperty("zid") != null) && valueContainer.booleanValue("force_config", false))) {
        session = PushSession.getPushInstance(config);
      } else if ((valueContainer.getProperty("id_application") != null) &&
        (valueContainer.getProperty("login_user") != null) &&
        (valueContainer.getProperty("password") != null)) {
        session = PushSession.getUserPushInstanceByLogin(config, valueContainer.getProperty("id_application"), valueContainer.getProperty("login_user"), valueContainer.getProperty("password"));
      } else if ((valueContainer.getProperty("id_application") != null) &&
        (valueContainer.getProperty("email") != null) &&
        (valueContainer.getProperty("password") != null)) {
        session = PushSession.getUserPushInstanceByEmail(config, valueContainer.getProperty("id_application"), valueContainer.getProperty("email"), valueContainer.getProperty("password"));
      } else if ((valueContainer.getProperty("id_application") != null) &&
        (valueContainer.getProperty("customer_identifier") != null) &&
        (valueContainer.getProperty("password") != null)) {
        session = PushSession.getUserPushInstanceByCustomerIdentifier(config, valueContainer.getProperty("id_application"), valueContainer.getProperty("customer_identifier"),valueContainer.getProperty("password"));
      } else if (valueContainer.getProperty("xid") != null) {
        session = PushSession.getPushInstance(config);
      } else if (valueContainer.getProperty("zid") != null) {
        if (valueContainer.booleanValue("force_config", false)) {
          session = PushSession.getUserPushInstanceByZID(config);
        } else {
          session = PushSession.getPushInstance(config);
        }
      } else {
        // No complete set of login data was found, so the program exits here without a session.
        usage("Missing login data", 3);
      }
    } catch (MDGConfigException ex) {
      if (Log.isErrorEnabled()) {
        Log.error("Consors: cannot create PushSession", ex); 
      }
      // usage exits here too, so session is non-null when the requests are collected below.
      usage("initialization of session failed: "+ ex.getMessage(), 3);
    }
    Vector requests = getRequests(args, remainingIndex);
    // Builds one status request per request, in the same order, by copying the request and setting
    // its path to /prices/status.csv; equal sizes keep the index pairing the constructor checks.
    if (config.getValue("status") != null && config.booleanValue("status")) {
      Vector statusRequests = new Vector();
      for (int i = 0; i < requests.size(); i++) {
        Request base = new Request((String)requests.elementAt(i));
        Request statusRequest = new Request(base);
        statusRequest.setPath("/prices/status.csv");
        statusRequests.addElement(statusRequest.toString());
      }
      new Consors(session, requests, statusRequests);
    } else {
      new Consors(session, requests);
    }
  }
  /**
   * Parse the command line values into the value container.
   * @param args the command-line values of the call
   * @return index of the first argument not consumed as option
   */
  public static int parseCmdLineOptions(String[] args) {
    // Reads options that are marked with a leading "-".
    ArgvPropertyGetter getter = new ArgvPropertyGetter(args, "-");
    // When both xid and zid are given, xid wins. Either one sets the AUTH_ID_NAME and
    // AUTH_ID_VALUE properties that the second login branch in main checks.
    if (getter.getProperty("xid") != null) {
      getter.put("AUTH_ID_NAME", "XID");
      getter.put("AUTH_ID_VALUE", getter.getProperty("xid"));
      getter.put("NO_XID_REQUEST", "true");
    } else if (getter.getProperty("zid") != null) {
      getter.put("AUTH_ID_NAME", "ZID");
      getter.put("AUTH_ID_VALUE", getter.getProperty("zid"));
      getter.put("NO_XID_REQUEST", "true");
    }
    // Supplies a default host list when none is given on the command line.
    if (getter.getProperty("CHOST_LIST") == null) {
      getter.put("CHOST_LIST", "push.example");
    }
    valueContainer = new ValueContainer("cmdline", getter);
    valueContainer.addElement(PushTestProperties.getValueDescriptorHash());
    valueContainer.addElement(LoginProperties.getValueDescriptorHash());
    // Sets the log level before propertySetup runs.
    if (valueContainer.hasProperty("log")) {
      Setup.levelSetup(valueContainer.getProperty("log"));
    }
    Setup.propertySetup(valueContainer);
    // The index of the first argument not used as an option; getRequests reads the arguments from
    // there on as files or requests.
    return getter.getRemainingIndex();
  }
  /**
   * Return a Vector of requests from different sources
   * in this priority:
   * <ol>
   * <li>returning data from the remaining parts of the commandline if specified
   * <li>returning data from the requests property if defined
   * <li>returning data from the notations property if defined
   * <li>returning data from a file if defined
   * </ol> 
   * If no data was found, the usage is printed and the program exits.
   * @param args commandline-data
   * @param startIndex where to start with the commandline data
   * @return the Vector with data
   */
  static Vector getRequests(String[] args, int startIndex) {
    Vector vec = new Vector();
    // Trailing arguments take priority over every property. Each is read as a file first, and if
    // that fails it is taken as a request itself.
    if (startIndex < args.length) {
      for(int i = startIndex; i < args.length; i++) {
        try {
          getLinesFromFile(args[i], vec);
        } catch (Exception ex) {
          // not a readable file: take the argument as request
          vec.addElement(args[i]);
        }
      }
      return vec;
    }
    if (valueContainer.getValue("requests") != null) {
      // Splits on spaces; StringTokenizer skips empty tokens, so "a  b" gives two requests.
      StringTokenizer t = new StringTokenizer(valueContainer.getProperty("requests"), " ");
      while(t.hasMoreTokens()) {
        vec.addElement(t.nextToken());
      }
      return vec;
    }
    if (valueContainer.getValue("notations") != null) {
      StringTokenizer t = new StringTokenizer(valueContainer.getProperty("notations"), " ");
      while(t.hasMoreTokens()) {
        // Turns each notation id into a price request, so "20735 161766" gives two requests that
        // differ only in ID_NOTATION.
        vec.addElement("prices/price.csv?VERSION=2&QUALITY=BST&ID_NOTATION="+ t.nextToken());
      }
      return vec;
    }
    if (valueContainer.getValue("file") != null) {
      try {
        getLinesFromFile(valueContainer.getProperty("file"), vec);
        return vec;
      } catch (IOException ex) {
        // usage exits, so this return is not reached in practice.
        usage("couldn't load input file", 3);
        return vec;
      }
    }
    // None of the four sources gave requests, so the program exits.
    usage("couldn't find input requests", 3);
    return vec;
  }
  /**
   * Reads the file's content into the Vector.
   */
  static void getLinesFromFile(String fileName, Vector vec) throws IOException {
    BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
    String s = "";
    String prefix = null;
    // Reads until ready() reports no more input; blank lines are skipped after trimming.
    while (reader.ready()) {
      s = reader.readLine();
      if (s != null) {
        s = s.trim();
        if (s.length() > 0) {
          if (s.startsWith("#")) {
            // A "# PREFIX: " line sets, or replaces, the prefix for the lines that follow it; any
            // other line starting with # is ignored.
            if (s.startsWith("# PREFIX: ")) {
              prefix = s.substring(10).trim();
            }
          } else {
            // The prefix is added only when the line has no '?' or starts with one. With prefix
            // "prices/", "quote" becomes "prices/quote" and "?ID=1" becomes "prices/?ID=1", while
            // "price?ID=1" stays as it is.
            vec.addElement(prefix != null && s.indexOf('?') < 1 ? prefix + s : s);
          }
        }
      }
    }
    reader.close();
  }
}
