package com.ixmevik.mdg.push;

import java.util.Hashtable;

/**
 * AttributeEvent is a meta-Event
 * <P>
 * This class provides a getter for a hash-map to query for specific attributes contained in the event.
 * A PushCallback could find out, if a certain attribute (for example 'ASK') is included in
 * an event, like that:<PRE>
 *
 * public void callback(PushObject o, Subscription subscription)
 * {
 *   AttributeEvent ev = ...;
 *   Hashtable atts = ev.getAttributesHash();
 *   if(atts!=null && atts.get("ASK")!=null)
 *     {
 *       do something (update label?)
 *     }
 *   else
 *     {
 *       access old content
 *       do something else...
 *     }
 * }
 * </PRE>
 */
public abstract class AttributeEvent extends Event
{
  /** the <code>String[]</code> of attributes contained in this AttributeEvent */
  protected String[] attNames;
  /**
   * Built lazily by getAttributesHash; each attribute name maps to itself.
   */
  protected Hashtable hash;


  /**
   * The array is stored as passed; getAttributeNames returns that same reference.
   */
  public AttributeEvent (int type, String[] attrNames){super(type);attNames=attrNames;}

  /**
   * Provides easy access to all the names of attributes contained in this AttributeEvent.<br>
   * This method returns exactly the <CODE>String[]</CODE> that is passed with the constructor,
   * so if you do not neccessarily need other than the attribute-names, just use this one.
   * @return the String[] list of included attributes
   */
  public String[] getAttributeNames(){
    return attNames;
  }

  /**
   * Provides a Hashtable to query the event-attributes.<br>
   * The hashtable is constructed once on the first call and then kept.<br>
   * The attributes of the AttributeEvent are named by their key-Strings in the Hashtable.
   * @return the hash of the attributes of this AttributeEvent, or null if there are none
   */
  public final Hashtable getAttributesHash(){

    // Built only on the first call, so later changes to attNames are not reflected.
    if(hash==null){
           hash = new Hashtable();
           if(attNames!=null)
              for(int i=0; i<attNames.length;i++)
                hash.put(attNames[i], attNames[i]);
    }

    // An empty or null name list yields null, not an empty table, so callers must check for null
    // as in the class example.
    if(hash.size()>0)
      return hash;
    else
      return null;
  }
}
