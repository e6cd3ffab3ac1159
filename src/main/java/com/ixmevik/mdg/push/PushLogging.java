/*
 * Exposes one shared logger, named "push", as an interface constant.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.log.Logger;

public interface PushLogging {
  
  /** the push logger */
  public static final Logger PLOGGER = Logger.getLogger("push");
}
