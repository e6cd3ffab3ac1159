/*
 * Connects to a push feed with a fixed test configuration, fetches the instrument list for one
 * request, asks for descriptor objects for those instruments, then subscribes and keeps the
 * process alive. Each step uses the same session, which exists only after the config is built, and
 * the descriptor request reuses the fetched instrument array. A failed config or session exits
 * with status 1. The two callbacks print compact progress markers instead of the data they
 * receive.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.tools.DescriptorCallback;
import com.ixmevik.mdg.tools.DescriptorConfig;
import com.ixmevik.mdg.tools.DescriptorGetter;
import com.ixmevik.mdg.tools.Instrument;
import com.ixmevik.mdg.tools.InstrumentContainer;
import com.ixmevik.property.HashPropertyGetter;

import java.io.PrintStream;

/**
 * The FeedTest runs a permanent connection, ready for new incoming data.
 *
 */
public class FeedTest {

  static PrintStream out = System.out;

  static String ID_CUST = "000";
  static String USER = "USER_PLACEHOLDER";
  static String PASSWORD = "PASSWORD_PLACEHOLDER";
  static String REQUEST = "general/prices/bidask?ID_EXCHANGE=@DE&QUALITY=RLT&VERSION=2&ID_CONTRIBUTOR=CITI";

  public static void main(String[] args) {
    Setup.levelSetup("INFO");

    HashPropertyGetter getter = new HashPropertyGetter("hash");

    getter.put("PUSH_CLIENT_NAME", "TESTCLIENT");
    getter.put("PUSH_SERVER_DELAY", "0");
    getter.put("PUSH_MODE", "push");
    getter.put("CHOST_LIST", "feed.example");
    PushConfig conf = null;
    try {
      conf = PushConfig.getPushConfig(getter);
    } catch(Exception e) {
      out.println("bad config value: " + e.getMessage());
      System.exit(1);
    }

    PushSession session = null;

    try {
      out.println("creating session for ID_CUST=" + ID_CUST);
      session = PushSession.getPushInstance(conf, ID_CUST, USER, PASSWORD);
    } catch(MDGConfigException mcex) {
      out.println("cannot create PushSession: " + mcex);
      System.exit(1);
    }

    SimpleCallback callback = new SimpleCallback();
    Subscription subscription = new Subscription(REQUEST, callback);

    System.out.println("receiving instrument list");
    Instrument[] instruments = InstrumentContainer.getInstrumentList(session, REQUEST);
    System.out.println("received " + instruments.length + " instruments");
    // The header is printed only for ten or more instruments, while the loop below prints at most
    // ten, so a shorter list is printed without it.
    if(instruments.length >= 10)
      System.out.println("first 10 instruments:");
    for(int i = 0; (i < instruments.length) && (i < 10); i++)
      System.out.println(instruments[i]);

    System.out.println("requesting descriptor-objects");
    SimpleDescriptorCallback descriptorCallback = new SimpleDescriptorCallback();
    DescriptorConfig descriptorConfig = new DescriptorConfig();
    String[] idTools = descriptorConfig.getIdTools();
    // Every tool id gets TOOL_DESCRIPTOR before the descriptor request is sent.
    for(int i = 0; i < idTools.length; i++) {
      descriptorConfig.setDescriptorValue(idTools[i], DescriptorConfig.TOOL_DESCRIPTOR);
    }
    DescriptorGetter.getDescriptors(session, descriptorConfig, descriptorCallback, instruments);

    session.subscribe(subscription);

    try {
      // The sleep of 99999999 ms, about 27.8 hours, keeps main alive so feed callbacks keep
      // arriving; an interrupt just ends main.
      Thread.sleep(99999999);
    } catch(InterruptedException iex) {
    }
  }

  static class SimpleCallback implements PushCallback {
    int counter = 0;
    long timestamp = System.currentTimeMillis();

    public void callback(PushObject rslt, Subscription sub) {
      if (! rslt.isValid()) {
        out.print("---");
      }
      // One dot marks each 20 updates; invalid updates count too.
      if (++counter % 20 == 0) {
        out.print(".");
      }
      if (counter % 1000 == 0) {
        long ts = System.currentTimeMillis();
        // The window always holds 1000 callbacks, so the rate is 1000 * 1000 / elapsed ms; for
        // example, 2000 ms gives 500/s.
        double rate = 1000000.0/(ts - timestamp);
        out.print("(" + Math.round(rate) + "/s)");
        timestamp = ts;
        // Resetting both counter and timestamp makes each printed rate cover only the latest 1000
        // updates.
        counter = 0;
      }
    }
  }

  static class SimpleDescriptorCallback implements DescriptorCallback {
    int counter = 0;

    public void addDescriptor(Instrument ins, MDGObject des, MDGObject tim) {
      counter++;

      // Each else binds to the inner if, so a null object prints nothing, while a present one
      // prints G/X or T/Y for valid/invalid.
      if(des != null)
        if(des.isValid())
          System.out.print("G");
        else
          System.out.print("X");
      if(tim != null)
        if(tim.isValid())
          System.out.print("T");
        else
          System.out.print("Y");
    }
    public void finished(Instrument[] ia) {
      // The counter totals addDescriptor calls, whether or not a marker was printed.
      System.out.print("******" + counter + "******");
    }
  }
}
