/*
 * Builds java.awt.Rectangle values from comma-separated text, falling back to a 100 by 100
 * rectangle at the origin when fewer than four fields are given.
 */
package com.ixmevik.property;

import com.ixmevik.util.Tokenizer;

import java.awt.Rectangle;

public class RectangleFactory extends FactoryBase {
  public static Class RECTANGLE_TYPE;
  static {
    try {
      RECTANGLE_TYPE = Class.forName("java.awt.Rectangle");
     } catch( Exception ex ) {}
   }
  protected RectangleFactory() {}
  public Class getType() { return RECTANGLE_TYPE; }
  public Object getInstance(String value, ValueGetter outer) throws InstantiationException {
    try {
      int x = DEFAULT_X;
      int y = DEFAULT_Y;
      int width = DEFAULT_WIDTH;
      int height = DEFAULT_HEIGHT;
      String[] tokens = new Tokenizer().split(value, ",");
      // Only four or more tokens replace the defaults: "10,20,30,40" gives Rectangle(10,20,30,40),
      // tokens past the fourth are ignored, and "5,5" yields the default rectangle.
      if (tokens.length > 3) {
        x = Integer.parseInt(tokens[0]);
        y = Integer.parseInt(tokens[1]);
        width = Integer.parseInt(tokens[2]);
        height = Integer.parseInt(tokens[3]);
       }
      return new Rectangle(x, y, width, height);
     } catch( Exception ex ) {
      throw new InstantiationException(new StringBuffer("RectangleConverter: ")
          .append(ex).toString());
     }
   }
  public static final RectangleFactory RECTANGLE_FACTORY = new RectangleFactory();
  public static final int DEFAULT_X = 0;
  public static final int DEFAULT_Y = 0;
  public static final int DEFAULT_WIDTH = 100;
  public static final int DEFAULT_HEIGHT = 100;
 }
