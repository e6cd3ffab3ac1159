package com.ixmevik.mdg.push;

import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.XidCallback;

/**
 * Session with push subscriptions. So far only an MDGSession: apps.Login finds the factories
 * of MDGSession through this class.
 */
public class PushSession extends MDGSession {

  PushSession(MDGConfig config, MDGRequest configRequest, XidCallback xidCallback) throws MDGConfigException {
    super(config, configRequest, xidCallback);
  }
}
