/*
 * Turns a string into an instance of any class with a public constructor taking one String, by
 * looking that constructor up once and invoking it for each value. Shared factories for Integer,
 * Long, Float, Double, Date, String and Boolean are built in a static block.
 */
package com.ixmevik.property;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public class SimpleFactory extends FactoryBase {
  public SimpleFactory(Class type) throws NoSuchMethodException {
    this.type = type;
    // getConstructor throws NoSuchMethodException when the type has no public single-String
    // constructor, so a factory can only be made for types buildable from text.
    constructor = type.getConstructor(constructorParamTypes);
   }
  public Class getType() { return type; }
  public Object getInstance(String value, ValueGetter outer) throws InstantiationException {
    try {
      // The value goes to the constructor as is, e.g. "42" on INTEGER_FACTORY gives Integer 42; a
      // constructor failure such as NumberFormatException arrives wrapped and is rethrown as
      // InstantiationException.
      return constructor.newInstance(value);
     } catch( IllegalAccessException ex ) {
      throw new InstantiationException(ex.getMessage());
     } catch( InvocationTargetException ex ) {
      throw new InstantiationException(ex.getMessage());
     }
   }
  public String toString() { return type.toString(); }
  private Class type;
  private Constructor constructor;
  public static final Class INTEGER_TYPE = new Integer(0).getClass();
  public static final Class LONG_TYPE = new Long(0).getClass();
  public static final Class FLOAT_TYPE = new Float(0.0f).getClass();
  public static final Class DOUBLE_TYPE = new Double(0.0).getClass();
  public static final Class DATE_TYPE = new Date(0).getClass();
  public static final Class STRING_TYPE = new String("").getClass();
  public static final Class BOOLEAN_TYPE = new Boolean(false).getClass();
  /**
   * Declared above the static block so it is already set when the block calls the constructor.
   */
  private static final Class[] constructorParamTypes = { STRING_TYPE };
  static {
    try { INTEGER_FACTORY = new SimpleFactory(INTEGER_TYPE); } catch( Exception ex ) {}
    try { LONG_FACTORY = new SimpleFactory(LONG_TYPE); } catch( Exception ex ) {}
    try { FLOAT_FACTORY = new SimpleFactory(FLOAT_TYPE); } catch( Exception ex ) {}
    try { DOUBLE_FACTORY = new SimpleFactory(DOUBLE_TYPE); } catch( Exception ex ) {}
    try { DATE_FACTORY = new SimpleFactory(DATE_TYPE); } catch( Exception ex ) {}
    try { STRING_FACTORY = new SimpleFactory(STRING_TYPE); } catch( Exception ex ) {}
    try { BOOLEAN_FACTORY = new SimpleFactory(BOOLEAN_TYPE); } catch( Exception ex ) {}
   }
  public static FactoryBase INTEGER_FACTORY;
  public static FactoryBase LONG_FACTORY;
  public static FactoryBase FLOAT_FACTORY;
  public static FactoryBase DOUBLE_FACTORY;
  public static FactoryBase DATE_FACTORY;
  public static FactoryBase STRING_FACTORY;
  public static FactoryBase BOOLEAN_FACTORY;
 }
