/*
 * Runs an endless subscribe and unsubscribe load loop against a push session. main sets the log
 * level, builds a PushConfig and a PushSession, and collects request strings from the command
 * line. The constructor then keeps subscribing random batches of those requests and unsubscribing
 * random batches of live ones. A single SimpleCallback is shared by every subscription and counts
 * what arrives. The constructor and the callback both use the static timestamp as the start of the
 * current reporting window.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.util.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class PushTest2 {
  static PrintStream out = System.out;
  static String id_cust = "82";
  static String user = "demo_user";
  static String password = "PASSWORD_PLACEHOLDER";
  
  public static long timestamp;
  public static int callback_interval = 5000;
  
  
  /**
   * Every subscription currently subscribed: new batches are appended, and entries are removed
   * just before being unsubscribed.
   */
  Vector all_subs = new Vector();
  
  public PushTest2(PushSession ps, String[] a_params) {
    out.println("received "+a_params.length+" requests");
    SimpleCallback callback = new SimpleCallback();
    Subscription[] subs;
    Request request;
    int last_i = a_params.length-1;
    timestamp = System.currentTimeMillis();
    while(true) {
      if(all_subs.size() < 5) {
        // Batch size is 5 to 40: for example random 0.5 gives 17.5, which rounds to 18, so 23. It
        // is capped at the number of available requests.
        int howmany = 5+(int)Math.round(Math.random()*35.0);
        if(howmany > a_params.length) howmany = a_params.length;
        subs = new Subscription[howmany];
        for(int i=0; i<subs.length; i++) {
          // Picks any index from 0 to last_i, so the same request can appear several times in one
          // batch or across batches.
          request = new Request(a_params[(int)Math.round(Math.random()*last_i)]);
          // Removes these parameters from the picked request and adds TIMESTAMP_PT, set to the
          // subscription's creation time.
          request.removeParam("ID_CUST");
          request.removeParam("TIMESTAMP");
          request.removeParam("PUSH_CLIENT_ID");
          request.removeParam("PUSH_OBJECT_ID");
          request.removeParam("PUSH_RID");
          request.setParam("TIMESTAMP_PT", System.currentTimeMillis()+"");
          subs[i] = new Subscription(request.toString(), callback);
          all_subs.addElement(subs[i]);
        }
        
        long start = System.currentTimeMillis();
        ps.subscribe(subs);
        long duration = System.currentTimeMillis()-start;
        
        out.println("subscribed "+subs.length+" elements in "+duration+" ms");
  
        try {
          // Waits 20 to 50 seconds before the next phase.
          int sleep = 20000 + (int)Math.round(Math.random()*30000);
          out.println("sleeping for "+sleep+" ms");
          Thread.sleep(sleep);
        } catch(InterruptedException ex) {}
      }

      // Unsubscribes only while more than five subscriptions remain.
      if(all_subs.size() > 5) {
        int howmany = 5+(int)Math.round(Math.random()*35.0);
        if(howmany > all_subs.size()) howmany = all_subs.size();
        subs = new Subscription[howmany];
        for(int i=0; i<subs.length; i++) {
          // The range is recomputed after each removal, so the vector shrinks as entries are
          // picked and no subscription is chosen twice.
          int idx = (int)Math.round(Math.random()*(all_subs.size()-1));
          subs[i] = (Subscription)all_subs.elementAt(idx);
          all_subs.removeElementAt(idx);
        }
  
        out.println("unsubscribing "+subs.length+" elements");
        ps.unsubscribe(subs);

        try {
          int sleep = 20000 + (int)Math.round(Math.random()*30000);
          out.println("sleeping for "+sleep+" ms");
          Thread.sleep(sleep);
        } catch(InterruptedException ex) {}
      }
      
      out.println("got "+all_subs.size()+" running subscriptions");
    } 
  }
  
  public static void main(String[] args) {
    int arg_idx = 0;
    // "-log <level>" is honoured only as the first two arguments. arg_idx then skips them so they
    // are not read as requests.
    if(args.length > 1 && args[0].equals("-log")) {
      Setup.levelSetup(args[1]);
      arg_idx += 2;
    }
    else Setup.levelSetup("ERROR");
    
    HashPropertyGetter hpg = new HashPropertyGetter("hash");
    hpg.put("PUSH_CLIENT_NAME", "KARLOTTO");
    hpg.put("DEFAULT_URL_PARAMS", "SOURCE=TAMDHU44");
    PushConfig pc = null;
    try {
      pc = PushConfig.getPushConfig(hpg);
    } catch(Exception ex) {
      out.println("bad config value: "+ex.getMessage());
      System.exit(1);
    }
    PushSession ps = null;

    try {
      out.println("creating session for ID_CUST="+id_cust);
      ps = PushSession.getPushInstance(pc, id_cust, user, password);
    } catch(MDGConfigException ex) {
      out.println("cannot create PushSession: "+ex);
      System.exit(1);
    }
    
    String[] a_params = getRequests(args, arg_idx);
    
    new PushTest2(ps, a_params);
  }
  
  /**
   * Works in two passes. The first stores, for each argument, either the lines of the file it
   * names or the argument itself, and totals the count. The second flattens these in argument
   * order. For example, a three-line file followed by "X=1" gives four strings: the file's lines,
   * then "X=1". Any exception while reading makes the argument itself the request.
   */
  static String[] getRequests(String[] args, int arg_idx) {
    int i = 0, j, k;
  
    int size = 0;
    Object[] objs = new Object[args.length-arg_idx];
    String[] strings = null;
    for(i = arg_idx; i<args.length; i++) {
      try {
        strings = getLinesFromFile(args[i]);
      } catch(Exception ex) {
        strings = null;
      }
      if(strings != null) {
        objs[i-arg_idx] = strings;
        size += strings.length;
      }
      else {
        objs[i-arg_idx] = args[i];
        size++;
      }
    }
  
    strings = new String[size];
    k = 0;
    for(i=0; i<objs.length; i++) {
      if(objs[i] instanceof String) {
        strings[k] = (String)objs[i];
        k++;
      }
      else {
        String[] lines = (String[])objs[i];
        for(j=0; j<lines.length; j++) {
          strings[k] = lines[j];
          k++;
        }
      }
    }
    return strings;  
  }
  
  /**
   * Trims each line and skips blank lines and lines starting with '#'. "# PREFIX: " sets a prefix
   * that is added to later lines that have no '?' or start with one. For example, with prefix "p",
   * "?A=1" becomes "p?A=1", while "x?A=1" stays unchanged.
   */
  static String[] getLinesFromFile(String filename) throws IOException {
    BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
    Vector v_ret = new Vector();
    String tmp = "";
    String prefix = null;
    String[] ret;
    while(br.ready()) {
      tmp = br.readLine();
      if(tmp == null) continue;
      tmp = tmp.trim();
      if(tmp.length() > 0) {
        if(tmp.startsWith("#")) {
          if(tmp.startsWith("# PREFIX: ")) prefix = tmp.substring(10).trim();
          continue;
        }
        v_ret.addElement((prefix != null && tmp.indexOf('?') < 1)? prefix+tmp: tmp);
      }
    }
    br.close();
    ret = new String[v_ret.size()];
    for(int i=0; i<ret.length; i++)
      ret[i] = (String)v_ret.elementAt(i);
    return ret;
  }
  
  
  static class SimpleCallback implements PushCallback {
    int cb_valid = 0, cb_invalid = 0;
 
    public SimpleCallback() {}
    
    /**
     * Prints a dot for each push. Once callback_interval ms have passed since timestamp, it prints
     * the valid, invalid and total counts, then resets them and restarts the window.
     */
    public void callback(PushObject po, Subscription subs) {
      if(po.isValid()) cb_valid++;
      else cb_invalid++;
      System.out.print(".");
      if(System.currentTimeMillis()-timestamp > callback_interval) {
        out.println("");
        out.println(" received "+cb_valid+"/"+cb_invalid+"/"+(cb_valid+cb_invalid)+" callbacks");
        cb_invalid = cb_valid = 0;
        timestamp = System.currentTimeMillis();
      }
    }
  }
}
