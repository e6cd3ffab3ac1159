package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.log.LogProperties;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGProperties;
import com.ixmevik.mdg.push.OperationEvent;
import com.ixmevik.mdg.push.PushCallback;
import com.ixmevik.mdg.push.PushConfig;
import com.ixmevik.mdg.push.PushObject;
import com.ixmevik.mdg.push.PushProperties;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.mdg.push.PushStats;
import com.ixmevik.mdg.push.SessionState;
import com.ixmevik.mdg.push.StateCallback;
import com.ixmevik.mdg.push.Subscription;
import com.ixmevik.mdg.push.UpdateEvent;
import com.ixmevik.property.ArgvPropertyGetter;
import com.ixmevik.property.KeyValuePairPropertyGetter;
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
 * Sample application using the MDG Push-API.
 *
 */
public class PushTest implements Producer
{
  // Auxiliary class; one callback instance is created for each object that is registered
  // through the subscription vector.
  class Callback implements PushCallback, StateCallback
  {
    private String request = "";
    private String datetime = null;
    private int updateCount = 0;
    private boolean statusActive = false;

    private long valueCount = 0;

    public Callback (String aRequest, String aDateTimeAttr)
    {
      request = aRequest;
      datetime = aDateTimeAttr;
    }

    public String getRequest ()
    { return request; }

    /**
     * Returns the updates counted since the previous call and restarts from zero, so each produce
     * run logs one interval's count.
     */
    public synchronized int takeUpdateCount ()
    {
      int temp = updateCount;

      updateCount = 0;
      return temp;
    }

    public void setStatusActive (boolean aFlag)
    { statusActive = aFlag; }

    // required method of PushCallback interface
    public void callback (PushObject aPushObject, Subscription aSubscription)
    {
      // get everything we need
      UpdateEvent[] updateEvents = aPushObject.getUpdateEvents(aSubscription.getFilter());
      OperationEvent[] operationEvents = aPushObject.getOperationEvents();
      MDGConfig config = aPushObject.getMDGSession().getConfig();

      // check for update events of type 2, which are not counted
      boolean isRenewal = false;
      for (int i = 0; i < updateEvents.length; i++)
      {
        // One type-2 event marks the whole callback as a renewal, so none of its updates are
        // counted, even if the other events are real updates.
        if (updateEvents[i].getType() == 2)
        {
          isRenewal = true;
          break;
        }
      }

      // Status objects and their data object share one Callback, so a status update here switches
      // counting on or off for the data subscription. The prefix also matches the
      // "/prices/status.csv" path built in main.
      if (aPushObject.getRequest().getPath().startsWith("/prices/status"))
      {
        // we take care of status objects only
        if (config.getValue("status_attrib") != null)
        {
          String status = aPushObject.getRawValue(config.getString("status_attrib"));
          // Only "0" and "1" change the flag; any other raw value leaves statusActive as it was.
          if (status.equals("0"))
            statusActive = false;
          else if (status.equals("1"))
            statusActive = true;
        }
        else
        {
          if (Log.isErrorEnabled())
            Log.error("found null property for status_attrib");
        }
      }
      else
      {
        // don't count renewal events
        if (!isRenewal && statusActive==true)
        {
          // we count each 'real' update; synchronized like takeUpdateCount, which the scheduler calls
          synchronized (this)
          {
            updateCount++;
          }

          // if configured track date time value
          if (datetime != null)
          {
            // The attribute value is read as epoch milliseconds and truncated. For example, 1000.9
            // becomes 1000, and a positive diff means the object is older than now.
            long objTime = (long)(aPushObject.getDateTimeValue(datetime).doubleValue());
            long now = System.currentTimeMillis();
            long diff = now - objTime;

            if (Log.isAcctEnabled())
              Log.acct("received timediff of " + diff + " ms (now: "+ now + " obj: " + objTime + ") for " + aPushObject);
          }
        }
      }


      // check if there are more than one comma in ASK or BID
      Integer amount = aPushObject.getIntValue("AMOUNT");
      for (int i = 1; i < amount.intValue(); i++)
      {
        String ask = aPushObject.getFormattedValue(i, "ASK");
        String bid = aPushObject.getFormattedValue(i, "BID");
        // StringTokenizer skips empty tokens, so "1,234,5" gives 3 tokens and is reported, but
        // "1,,2" gives only 2.
        if (new StringTokenizer(ask, ",").countTokens() > 2)
          out.println("*** ASK: "+ask+" contains more than one comma");
        if (new StringTokenizer(bid, ",").countTokens() > 2)
          out.println("*** BID: "+bid+" contains more than one comma");
        valueCount++;
        // valueCount lives per Callback across all its callbacks, so every 1000th checked row of
        // this subscription prints a sample.
        if (valueCount % 1000 == 0)
          out.println("ASK:"+aPushObject.getFormattedValue(i, "ASK")+" BID:"+aPushObject.getFormattedValue(i, "BID"));
      }

      // now print
      int vOption = config.getInteger("v");
      if (vOption > 0)
      {
        if (!config.booleanValue("coloring"))
        {
          // default
          out.println("*** updated " + new java.util.Date() + ", " + aPushObject + " ***");
        }
        else
        {
          // 47 - white background
          // 49 - default
          out.println('\033'+"[47m" + "updated " + new java.util.Date() + ", " + aPushObject + '\033'+"[49m");
        }
      }

      if (config.getValue("v") != null)
      {
        // print operation and update events
        if (vOption > 1)
        {
          if (operationEvents != null)
          {
            for (int i = 0; i < operationEvents.length; i++)
              out.println(operationEvents[i]);
          }
          if (updateEvents != null)
          {
            out.println("UpdateEvents: #" + updateEvents.length);
            for (int i = 0; i < updateEvents.length; i++)
            {
              UpdateEvent event = updateEvents[i];
              out.println("UpdateEvent " + event.type2String() + ": ");
              out.println("  Row: " + event.getRow() + "  PrevRow: " + event.getPrevRow());
              String[] attribs = event.getAttributeNames();
              if (attribs != null)
              {
                for (int j = 0; j < attribs.length; j++)
                  out.println("  " + attribs[j] + ": " + aPushObject.getValue(event.getRow(), attribs[j]));
              }
            }
          }
        }
        // print push object
        if (vOption > 2)
        {
          out.println("---- result ----");
          out.println(aPushObject.toDebugString());
        }
      }
    }


    // required method of StateCallback interface
    public void callback (PushSession aPushSession, SessionState aState)
    {
      // 43 - yellow background
      // 0 - plain
      // 1 - mark/accented
      System.out.println('\033'+"[1;43m" + aState.toString() + '\033'+"[0m");
    }
  }


  /**
   * Set by parseCmdLineOptions; it must run before a PushTest is constructed, since the
   * constructor reads close_after from it.
   */
  static ValueContainer options;
  static PrintStream out = System.out;
  private PushSession session = null;
  private Vector subscriptions = new Vector();

  public PushTest (PushSession aSession, Vector aVector)
  { this(aSession, aVector, null); }

  public PushTest (PushSession aSession, Vector aVector, Vector aStatusVector)
  {
    session = aSession;

    // register for session state changes
    session.subscribeState(new Callback("", null));

    // different vector sizes are not allowed.
    if (aVector != null && aStatusVector != null && aVector.size() != aStatusVector.size())
    {
      Log.error("found mismatching size of object- and status-subscription vector");
      return;
    }

    // the object vector is required and given to this method.
    // its elements have forms like e.g. '/general/quote' or '/prices/price?ID_NOTATION=20722'
    // the status vector is optional.
    if (aVector != null)
    {
      Subscription[] objSubs = new Subscription[aVector.size()];
      Subscription[] stateSubs = null;

      if (aStatusVector != null)
      {
        stateSubs = new Subscription[aStatusVector.size()];
      }

      for (int i = 0; i < aVector.size(); i++)
      {
        // the subscription given to the push session contains the wished request and a reference
        // to its callback instance. the same callback is used for the matching status subscription.
        String request = (String) aVector.elementAt(i);
        // One Callback per request, reused for the status subscription at the same index. Entry i
        // of both vectors must therefore belong to the same instrument.
        Callback callback = new Callback(request, aSession.getConfig().getString("datetime"));
        Subscription objSub = new Subscription(request, callback);
        objSubs[i] = objSub;
        subscriptions.addElement(objSub);
        if (aStatusVector != null)
        {
          request = (String) aStatusVector.elementAt(i);
          stateSubs[i] = new Subscription(request, callback);
        }
        else
        {
          // expect ALL to be active
          callback.setStatusActive(true);
        }
      }

      // finally subscribe the wished objects at the push session
      aSession.subscribe(objSubs);
      if (aStatusVector != null)
        aSession.subscribe(stateSubs);
    }

    // Scheduled before the constructor blocks below, so statistics start while the session runs.
    scheduleNextRun();

    // Example for forced session close after specified number of milliseconds

    // default value of 'close_after' tells the application to run forever
    long closeAfter = Long.MAX_VALUE;
    if (options.getLong("close_after") != null)
      closeAfter = options.getLong("close_after").longValue();

    try
    {
      // Whether the full time passes or the thread is interrupted, the finally block closes the
      // session.
      Thread.sleep(closeAfter);
    }
    catch (InterruptedException ignore)
    {}
    finally
    {
      // once 'close_after' has expired the PushSession is closed
      aSession.close();
    }
  }


  // the Producer interface is only used in order to demonstrate some
  // of the internal Push API statistics capabilities.
  public void produce ()
  {
    // the callback instances track the number of updates of their registered objects
    for (int i = 0; i < subscriptions.size(); i++)
    {
      Callback callback = (Callback)((Subscription)subscriptions.elementAt(i)).getCallback();
      Log.acct("received " + callback.takeUpdateCount() + " updates for " + callback.getRequest());
    }

    if (session != null)
    {
      // the changing object update rates of the Push API can be tracked via
      // PushSession statistics.
      PushStats stats = session.getPushStats();

      if (Log.isAcctEnabled())
      {
        Log.acct("subscriptions:" + stats.currentNrOfSubscriptions +
                 " callbackInvocations:" + stats.callbacks +
                 " updateMessages:" + stats.updatePkts +
                 " objectUpdates:" + stats.updateLines +
                 " pollRequests:" + stats.updateRequests);
      }
    }
    // produce reschedules itself. Each run reads 'interval' again, so a value of 0 or less stops
    // further runs.
    scheduleNextRun();
  }

  private void scheduleNextRun ()
  {
    long interval = session.getConfig().longValue("interval");
    // An interval of 0 or less disables the statistics; the default 60000 means one run per
    // minute.
    if (interval > 0)
      session.getScheduler().addJob(this, System.currentTimeMillis()+interval);
  }

  public static void usage (String message, int verbosity)
  {
    if (message != null)
      out.println("Error: " + message);

    out.print("Usage: PushTest [LoginOptions] [PushTestOptions] [MDGOptions] [PushOptions] [LogOptions] [requests] [files] ...\n");

    PropertiesHelp.printOptions(LoginProperties.getValueDescriptorHash(),
                                LoginProperties.getHelpHash(),
                                verbosity);

    PropertiesHelp.printOptions(PushTestProperties.getValueDescriptorHash(),
                                PushTestProperties.getHelpHash(),
                                verbosity);

    PropertiesHelp.printOptions(MDGProperties.getValueDescriptorHash(),
                                MDGProperties.getHelpHash(),
                                verbosity);

    PropertiesHelp.printOptions(PushProperties.getValueDescriptorHash(),
                                PushProperties.getHelpHash(),
                                verbosity);

    PropertiesHelp.printOptions(LogProperties.getValueDescriptorHash(),
                                LogProperties.getHelpHash(),
                                verbosity);

    String clsName = PushTest.class.getName();

    out.print(
      "Examples: (assumes your CLASSPATH is set correctly)\n" +
      " java " + clsName + " -" + PushTestProperties.log + " ACCT -" + LoginProperties.id_application + " xxx -" + LoginProperties.login + " yyy -" + LoginProperties.password + " zzz -" + PushTestProperties.requests + " '/general/quote?ID_NOTATION=161766'\n" +
      " java " + clsName + " -log INFO -" + PushTestProperties.file + " example_requests.txt -" + LoginProperties.xid + " xxx\n" +
      " java " + clsName + " -" + PushTestProperties.log + " INFO -" + LoginProperties.id_application + " xxx -" + LoginProperties.login_user + " yyy -" + LoginProperties.password + " zzz -" + PushTestProperties.requests + " 'prices/price?VERSION=2&ID_NOTATION=20735'\n");

    // usage never returns. Callers rely on this, e.g. main reads args[0] right after the
    // empty-argument check. Exit status is 1 with a message, 0 for plain help.
    System.exit((message!=null)? 1 : 0);
  }

  public static void main (String[] args)
  {
    // a few usual options are checked before anything else comes
    if (args.length == 0 || args.length == 1)
    {
      if (args.length == 0)
        usage("Too few arguments", 3);
      if (args[0].equalsIgnoreCase("-h"))
        usage(null, 3);
      else if (args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("--help"))
        usage(null, 2);
    }

    // any command line options are collected and merged with the default values
    // of com.ixmevik.mdg.apps.PushTestProperties.
    // The returned value of the method is the index up to where the command line array
    // has been scanned. All entries behind are treated as the remaining ('the rest') of
    // the command line.
    int restIndex = parseCmdLineOptions(args);

    // this application's short option is 'h'
    if (options.booleanValue("h"))
      usage(null, 3);

    // this application's option is 'help'
    if (options.booleanValue("help"))
      usage(null, 2);

    PushConfig pushConfig = null;
    try
    {
      pushConfig = PushConfig.getPushConfig(options);
    }
    catch (MDGConfigException ex)
    {
      usage("Bad config value: " + ex.getMessage(), 3);
    }

    PushSessionLogin login = new PushSessionLogin(options, pushConfig);

    PushSession pushSession = null;
    try
    {
      pushSession = login.createSession();
    }
    catch (Exception ex)
    {
      usage("Cannot create PushSession:" + ex.getMessage(), 3);
    }

    Vector requests = collectRequests(args, restIndex);
    // The null check comes first so booleanValue is only asked for a value that is present.
    if (pushConfig.getValue("status") != null && pushConfig.booleanValue("status") == true)
    {
      // create parallel vector
      Vector statuses = new Vector();
      for (int i = 0; i < requests.size(); i++)
      {
        Request request = new Request((String)requests.elementAt(i));
        // The status request is built from the data request with only its path replaced. Its index
        // in 'statuses' matches the data request's index.
        Request statusRequest = new Request(request);
        statusRequest.setPath("/prices/status.csv");

        statuses.addElement(statusRequest.toString());
      }

      new PushTest(pushSession, requests, statuses);
    }
    else
      new PushTest(pushSession, requests);
  }


  // this method sets the properties 'AUTH_ID...' if an xid or zid is given
  public static int parseCmdLineOptions (String[] args)
  {
    // the ArgvPropertyGetter collects any command line arguments.
    ArgvPropertyGetter cmdLineOptions = new ArgvPropertyGetter(args, "-");

    // some checking to see if additional properties have to be filled
    if (cmdLineOptions.getProperty("xid") != null)
    {
      cmdLineOptions.put("AUTH_ID_NAME", "XID");
      cmdLineOptions.put("AUTH_ID_VALUE", cmdLineOptions.getProperty("xid"));
      cmdLineOptions.put("NO_XID_REQUEST", "true");
    }
    else if (cmdLineOptions.getProperty("zid") != null)
    {
      cmdLineOptions.put("AUTH_ID_NAME", "ZID");
      cmdLineOptions.put("AUTH_ID_VALUE", cmdLineOptions.getProperty("zid"));
      cmdLineOptions.put("NO_XID_REQUEST", "true");
    }

    // Supplies a default host list only when the command line gives none.
    if (cmdLineOptions.getProperty("CHOST_LIST") == null)
    {
      cmdLineOptions.put("CHOST_LIST", "push.service.example");
    }

    // the ValueContainer 'options' collects the command line values first.
    options = new ValueContainer("cmdline", cmdLineOptions);
    // now add this PushTest application's default options and the login options
    options.addElement(PushTestProperties.getValueDescriptorHash());
    options.addElement(LoginProperties.getValueDescriptorHash());

    // log property
    if (options.hasProperty("log"))
      Setup.levelSetup(options.getProperty("log"));

    Setup.propertySetup(options);

    // check if there's a special command line property
    String proplist = options.getProperty(PushTestProperties.proplist);
    if (proplist != null)
    {
      KeyValuePairPropertyGetter kvPairOptions =
        new KeyValuePairPropertyGetter(PushTestProperties.proplist, proplist, " ", "=");

      // prepend so these values take precedence over all others
      options.insertElementAt(kvPairOptions, 0);
    }

    return cmdLineOptions.getRemainingIndex();
  }


  static Vector collectRequests (String[] aCmdLine, int restIndex)
  {
    Vector result = new Vector();
    // Positional arguments win over -requests, -notations and -file. Each one is tried as a
    // request file first and taken literally if it cannot be read.
    if (restIndex < aCmdLine.length)
    {
      // remaining arguments on command line: each is read as a request file,
      // or taken as a request itself if it cannot be read
      for (int i=restIndex; i<aCmdLine.length; i++)
      {
        try
        {
          loadRequestFile(aCmdLine[i], result);
        }
        catch (IOException ex)
        {
          result.addElement(aCmdLine[i]);
        }
      }
      return result;
    }

    if (options.getValue("requests") != null)
    {
      // -requests tells explicitly to directly identify requests (separated by blank)
      StringTokenizer tok = new StringTokenizer(options.getProperty("requests"), " ");
      while (tok.hasMoreTokens())
        result.addElement(tok.nextToken());
      return result;
    }

    if (options.getValue("notations") != null)
    {
      // -notations tells that the values are id_notation values for prices/price.csv
      StringTokenizer tok = new StringTokenizer(options.getProperty("notations"), " ");
      while (tok.hasMoreTokens())
      {
        String token = tok.nextToken();
        // For example, token "20722" becomes
        // "prices/price.csv?VERSION=2&QUALITY=BST&ID_NOTATION=20722".
        result.addElement("prices/price.csv?VERSION=2&QUALITY=BST&ID_NOTATION=" + token);
      }
      return result;
    }

    if (options.getValue("file") != null)
    {
      // command line option 'file' requires a file name
      try
      {
        loadRequestFile(options.getProperty("file"), result);
      }
      catch (IOException ex)
      {
        usage("couldn't load input file", 3);
      }

      return result;
    }

    usage("couldn't find input requests", 3);
    return result;
  }


  static void loadRequestFile (String aFileName, Vector aResult) throws java.io.IOException
  {
    BufferedReader br = new BufferedReader(new FileReader(new File(aFileName)));
    String currentPrefix = null;

    while (br.ready())
    {
      String line = br.readLine();
      // A null line is skipped and the loop continues while the reader reports ready.
      if (line == null)
        continue;

      line = line.trim();

      if (line.length() > 0)
      {
        if (line.startsWith("#"))
        {
          if (line.startsWith("# PREFIX: "))
          {
            // "# PREFIX: " is 10 characters, so the rest of the line is the prefix. It applies to
            // all following lines until the next PREFIX line. Other '#' lines are skipped as
            // comments.
            currentPrefix = line.substring(10).trim();
          }
        }
        else
        {
          // check for parameters
          if (currentPrefix != null && line.indexOf('?') < 1)
          {
            line = currentPrefix + line;
          }
          aResult.addElement(line);
        }
      }
    }
    br.close();
  }

}
