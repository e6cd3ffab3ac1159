/*
 * Collects formatted messages in memory up to maxLength characters, read with getContent or taken
 * and cleared with reset.
 */
package com.ixmevik.log;

public class StringBufferAppender extends AppenderBase {
  private int maxLength;
  private int currentLength = 0;
  private int numberDropped = 0;
  private StringBuffer buffer = new StringBuffer(10000);


  public StringBufferAppender(int maxLength) {
    this.maxLength=maxLength;
  }


  public final void append(Logger logger,Level prio,String message,Throwable t) {
    final String msg = getFormatter().format(logger,prio,message,t);
    int len = msg.length();
    // A message that would exceed maxLength empties the whole buffer, adds its characters to
    // numberDropped and is not stored; e.g. maxLength 100 with 90 held and a 20-character message
    // clears all 90.
    if (currentLength+len>maxLength) {
      numberDropped+=buffer.length();
      buffer = new StringBuffer();
      currentLength = 0;
      return;
    }
    buffer.append(msg);
    currentLength += len;
  }

  public final String getContent() {
    return buffer.toString();
  }


  public final int getNumberDropped() {
    return numberDropped;
  }

  public final String  reset() {
    String temp=buffer.toString();
    buffer=new StringBuffer();
    numberDropped=0;
    currentLength=0;
    return temp;
  }

  public final String toString() {
    return "StringBufferAppender["+maxLength+"]"+"@"+ hashCode();
  }

}
