/*
 * Login subclass for push sessions: the constructor hands the value container and push config to
 * Login, and createSession asks Login for the "Push" session and casts the result to PushSession.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.push.PushConfig;
import com.ixmevik.mdg.push.PushSession;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.ValueContainer;

import java.lang.reflect.InvocationTargetException;

/**
 * Reads the values, the pushConfig must be aware of.
 * Then Loads the PushSession and creates a instance.
 *
 */
public class PushSessionLogin extends Login {
  
  public PushSessionLogin(ValueContainer vc, PushConfig pushConfig) {
    super(vc, pushConfig);
  }

  public PushSession createSession() throws MDGConfigException, ClassNotFoundException, NoSuchMethodException,
      InvocationTargetException, IllegalAccessException {
    return(PushSession) createSession("Push");
  }

  /**
   * Builds a container from three fixed login entries, creates a session with the default push
   * config and prints its class name; any failure is printed.
   */
  public static void main(String[] args) {
    HashPropertyGetter hpg = new HashPropertyGetter("hash");
    hpg.put("id_application", "YOUR_ID_APPLICATION");
    hpg.put("login", "YOUR_LOGIN");
    hpg.put("password", "YOUR_PASSWORD");
    ValueContainer vc1 = new ValueContainer("vc1", hpg);
    PushSessionLogin login = new PushSessionLogin(vc1, PushConfig.getPushConfig());
    try {
      PushSession session = login.createSession();
      System.out.println("created MDGSession:"+ session.getClass().getName());
    } catch (Exception e) {
        System.out.println("ex in main");
        e.printStackTrace();
    }

  }
  
}
