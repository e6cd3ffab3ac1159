/*
 * Exposes the parameters of an encoded request string through the PropertyGetter interface,
 * mapping each property call onto a Request parameter method.
 */
package com.ixmevik.property;

import com.ixmevik.util.Request;

import java.util.Enumeration;

public class URLGetter extends Request
    implements PropertyGetter {
  public URLGetter(String encoded) { super(encoded); }
  public URLGetter(String logName, String encoded) {
    super(encoded);
    this.logName = logName;
   }
  public final String getLogName() { return logName; }
  public final String getProperty(String key, PropertyGetter outer) {
    return getParam(key);  // outer is not used.
   }
  public boolean hasProperty(String key) { return hasParam(key); }
  public Enumeration propertyNames() { return getParamNames(); }
  /**
   * Default for the one-argument constructor; the two-argument constructor's body runs after this
   * initializer and overrides it.
   */
  private String logName = "URLGetter";
 }
