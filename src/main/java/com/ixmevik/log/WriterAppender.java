/*
 * Writes each formatted message to a Writer, by default standard error, flushing after each one;
 * IOExceptions are counted in lostMessages and the last one kept for getLastException.
 */
package com.ixmevik.log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WriterAppender extends AppenderBase  {
 private Writer out;
 private Exception lastException;
 private int lostMessages;

public WriterAppender() {
        this(new BufferedWriter(new OutputStreamWriter(System.err)));
}


public WriterAppender(Writer out) {
        setTarget(out);
}


public WriterAppender(Writer out, Formatter formatter) {
        this(out);
        setFormatter(formatter);
}

public void setTarget(Writer out) {
        this.out=out;
}


public synchronized void append(Logger logger, Level lvl, String message, Throwable t) {
        String msg = getFormatter().format(logger,lvl,message,t);
        // Locking the Writer as well keeps messages whole when other code synchronizing on the
        // same Writer also writes to it.
        synchronized(out) {
          try {
              out.write(msg);
              out.flush();
          } catch (IOException ex) {
              lastException=ex;
              lostMessages++;
          }
       }
   }


public Exception  getLastException() {
       Exception temp=lastException;
       lastException=null;
       return temp;
   }



public final int getLostMessages() {
    return lostMessages;
}

/**
 * Flush and close errors are ignored; with the default buffered target, later writes then fail and
 * count as lost.
 */
public void close() {
   try
   {
    out.flush();
    out.close();
   }
   catch(Exception ex)
   {}
  }

 public Writer getTarget() {return out;}


public String toString()
{
       StringBuffer sb=new StringBuffer("WriterAppender");
       sb.append("[");
       sb.append(hashCode());
       sb.append("]");
       if (this.out!=null)
       sb.append("@"+this.out);
       return sb.toString();
}

}
