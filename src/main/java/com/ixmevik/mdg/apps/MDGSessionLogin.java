package com.ixmevik.mdg.apps;

import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.property.ValueContainer;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates an MDGSession by the factory of MDGSession that the login values select (see
 * Login).
 */
public class MDGSessionLogin extends Login {

  public MDGSessionLogin(ValueContainer vc, MDGConfig config) {
    super(vc, config);
  }

  /**
   * @throws MDGConfigException also when the factory fails with it, e.g. for a refused login
   */
  public MDGSession createSession() throws MDGConfigException, ClassNotFoundException, NoSuchMethodException,
      InvocationTargetException, IllegalAccessException {
    try {
      return createSession("");
    } catch (InvocationTargetException e) {
      if (e.getTargetException() instanceof MDGConfigException)
        throw (MDGConfigException) e.getTargetException();
      throw e;
    }
  }
}
