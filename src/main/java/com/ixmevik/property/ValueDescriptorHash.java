/*
 * Holds ValueDescriptors keyed by bare names and answers property and value lookups from them.
 * Every lookup first strips any prefix up to the first dot, then returns the descriptor's default
 * text or converts text through the descriptor.
 */
package com.ixmevik.property;

import java.util.Enumeration;
import java.util.Hashtable;

public class ValueDescriptorHash extends Hashtable implements ValueGetter {
  public ValueDescriptorHash(String logName) { this.logName = logName; }
  public String getLogName() { return logName; }
  public ValueDescriptor get(String key) {
    return (ValueDescriptor)super.get(key);
   }
  public ValueDescriptor put(String key, ValueDescriptor value) {
    return (ValueDescriptor)super.put(key, value);
   }
  protected static final String getRealName(String name) {
    // Drops everything through the first dot: "server.port" gives "port", "a.b.c" gives "b.c", and
    // a name without a dot is returned whole.
    int ind = name.indexOf('.');
    return (ind >= 0 && ind < name.length()) ? name.substring(ind+1) : name;
   }
  public String getProperty(String key, PropertyGetter outer) {
    ValueDescriptor ve = get(getRealName(key));
    return ve != null ? ve.getDefaultValue() : null;
   }
  public boolean hasProperty(String property) {
    return containsKey(getRealName(property));
   }
  public Enumeration propertyNames() { return keys(); }
  public Object getValue(String key, ValueGetter outer) {
    // Converts the descriptor's default value; an unknown key yields null rather than an
    // exception.
    return getValue(key, getProperty(key, outer), outer);
   }
  public Object getValue(String property, String value, ValueGetter outer) {
    ValueDescriptor ve = get(getRealName(property));
    return ve != null ? ve.convert(value, outer) : null;
   }
  public String getAlternative(String key) {
    ValueDescriptor ve = get(getRealName(key));
    return ve != null ? ve.alternative : null;
   }
  private String logName;
 }
