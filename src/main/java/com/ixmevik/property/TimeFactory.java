/*
 * Parses "HH:mm:ss" text into Date values through one shared synchronized formatter; close closes
 * that formatter, which every use of TIME_FACTORY shares.
 */
package com.ixmevik.property;

import com.ixmevik.util.SynchronizedSimpleDateFormat;

public class TimeFactory extends FactoryBase {
  protected TimeFactory() {}
  public static void close() { timeFormat.close(); }
  public Class getType() { return SimpleFactory.DATE_TYPE; }
  public Object getInstance(String value, ValueGetter outer) throws InstantiationException {
    try {
      return timeFormat.parse(value);
     } catch( Throwable t ) {
      // Any parse failure, including runtime errors, becomes an InstantiationException with its
      // message.
      throw new InstantiationException(t.getMessage());
     }
   }
  private static final SynchronizedSimpleDateFormat timeFormat = new SynchronizedSimpleDateFormat("HH:mm:ss");
  public static final TimeFactory TIME_FACTORY = new TimeFactory();
 }
