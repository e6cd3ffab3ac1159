/*
 * Serves string properties from a Properties table loaded from a named file, or from one whose
 * defaults are an existing table, under a log name.
 */
package com.ixmevik.property;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesGetter extends Properties implements PropertyGetter {
  public PropertiesGetter(String filename) throws IOException, FileNotFoundException {
    logName = new StringBuffer("prop:").append(filename).toString();
    FileInputStream in = new FileInputStream(filename);
    // The finally block closes the stream even when load throws.
    try {
      load(in);
    } finally {
      in.close();
    }
   }
  public PropertiesGetter(String logName, Properties prop) {
    super(prop);
    this.logName = logName;
   }
  public String getLogName() {
    return logName;
   }
  public boolean hasProperty(String property) {
    return getProperty(property) != null;
   }
  /**
   * The outer getter is ignored; lookup falls through to the defaults table when the key is
   * absent.
   */
  public String getProperty(String key, PropertyGetter outer) {
    return super.getProperty(key);
   }
  private String logName;
 }
