/*
 * Prints each push update to standard output: a bold header with the current time and the object,
 * then every operation event, then, for each update event passed by the subscription's filter, its
 * type, row, previous row and the formatted value of each named attribute.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.mdg.push.PushCallback;
import com.ixmevik.mdg.push.PushObject;
import com.ixmevik.mdg.push.Subscription;

import java.io.PrintStream;

public class PushTestCallback implements PushCallback
{
  static PrintStream out = System.out;

  public PushTestCallback ()
  {
  }

  public void callback (PushObject aPushObject, Subscription aSubscription)
  {
    // get everything we need in the right form
    com.ixmevik.mdg.push.UpdateEvent[] updateEvents =
      aPushObject.getUpdateEvents(aSubscription.getFilter());
    com.ixmevik.mdg.push.OperationEvent[] operationEvents =
      aPushObject.getOperationEvents();

    // The ANSI escapes ESC[1m and ESC[22m switch bold on and back to normal intensity around the
    // header.
    out.println('\033'+"[1m" + new java.util.Date() + ", " + aPushObject + ":" + '\033'+"[22m");
    // print operation and update events
    if (operationEvents != null)
    {
      for (int i = 0; i < operationEvents.length; i++)
        out.println(operationEvents[i]);
    }
    // Either event array may be null, so each is checked before its loop.
    if (updateEvents != null)
    {
      for (int i = 0; i < updateEvents.length; i++)
      {
        com.ixmevik.mdg.push.UpdateEvent event = updateEvents[i];
        out.println("UpdateEvent " + event.type2String() + ": ");
        out.println("  Row: " + event.getRow() + "  PrevRow: " + event.getPrevRow());
        String[] attribs = event.getAttributeNames();
        if (attribs != null)
        {
          // Values are read by attribute name alone, without the event's row.
          for (int j = 0; j < attribs.length; j++)
            out.println("  " + attribs[j] + ": " + aPushObject.getFormattedValue(attribs[j]));
        }
      }
    }
  }
}
