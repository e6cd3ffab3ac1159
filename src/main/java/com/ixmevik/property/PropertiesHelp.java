/*
 * Prints aligned one-line help for value descriptors. printOptions scans a ValueDescriptorHash
 * twice: first to find the widest name and type among descriptors at or above an importance
 * threshold, then to print each such entry via getHelpLine, which pads both columns with
 * getTabbedText.
 */
package com.ixmevik.property;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertiesHelp {
  private PropertiesHelp() {}
  public static final void printOptions(ValueDescriptorHash vdh, Hashtable help, int importance) {
    printOptions(vdh, help, importance, System.out);
   }
  public static final String getHelpLine(ValueDescriptor e, int maxName, int maxType, Hashtable help) {
    String name = e.getName();
    String type = e.getType();
    // The name gets a leading dash, so padding to maxName+1 fits the longest dashed name; a
    // missing help text is appended as "null".
    return new StringBuffer(getTabbedText(new StringBuffer().append("-").append(name).toString(),
                                          maxName+1))
        .append(" ").append(getTabbedText(type, maxType+1)).append(" ").append(help.get(name))
        .toString();
   }
  public static final void printOptions(ValueDescriptorHash vdh, Hashtable help, int importance, PrintStream out) {
    Enumeration e = vdh.keys();
    int maxName = 0;
    int maxType = 0;
    ValueDescriptor ve;
    int len;
    while ( e.hasMoreElements() ) {
      ve = (ValueDescriptor) vdh.get(e.nextElement());
      // Descriptors below the threshold neither widen the columns nor print.
      if (ve.getImportance() < importance)
        continue;
      if ( (len=ve.getName().length()) > maxName )
        maxName = len;

      if ( (len=ve.getType().length()) > maxType )
        maxType = len;
     }
    e = vdh.keys();
    while ( e.hasMoreElements() ) {
      ve = (ValueDescriptor) vdh.get(e.nextElement());
      if (ve.getImportance() < importance)
        continue;
      out.println(getHelpLine(ve, maxName, maxType, help));
     }
   }
  /**
   * Pads with spaces up to minSize and never truncates, e.g. ("ab", 4) gives "ab  " while
   * ("abcde", 4) returns "abcde" unchanged.
   */
  public static final String getTabbedText(String text, int minSize) {
    int len = text.length();
    if ( len >= minSize )
      return text;
    StringBuffer sb = new StringBuffer(text);
    while ( len<minSize ) {
      sb.append(' ');
      len++;
     }
    return sb.toString();
   }
 }
