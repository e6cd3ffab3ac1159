package com.ixmevik.mdg.push;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** An updating event that can come on the subscriber side.
	<br>
	An updating event gives access to the row number of the inserted or updated row
	and to the previous row number.
 */
public class UpdateEvent extends AttributeEvent
{
	private int row = -1;
	private int prevRow = -1;

	/**
	 * Constructs an event of the given type without attributes or row numbers.
	 */
	protected UpdateEvent(int eventType)
	{
		this(eventType, null, -1, -1);
	}

	protected UpdateEvent(int eventType, String [] attrNames, int row, int prevRow)
	{
		super(eventType, attrNames);
		this.row = row;
		this.prevRow = prevRow;
	}

	protected final void setAttributes(Vector attrs)
	{
		// A null vector leaves the current names unchanged.
		if(attrs == null)
			return;

		if(attNames != null)
		{
			// New names go first and existing ones follow: attrs [a, b] with attNames [c] gives
			// [a, b, c]. Duplicates are kept.
			String[] names = new String[attNames.length + attrs.size()];
			attrs.copyInto(names);
			for(int i = attrs.size(); i < attNames.length + attrs.size(); i++)
				names[i] = attNames[i-attrs.size()];
			attNames = names;
		}
		else
		{
			attNames = new String[attrs.size()];
			attrs.copyInto(attNames);
		}
	}

	/**
	 * Gets the row number of the added or of the updated row.
	 */
	public final int getRow()
	{
		return row;
	}

	/**
	 * Gets the previous row number of the updated row.
	 */
	public final int getPrevRow()
	{
		return prevRow;
	}


	/**
	 * Gets the exact set of attributes which have to be pushed to the client.
	 * This is the intersection between the those contained in the pushed updating event
	 * and those passed in the postfilter.
	 */
	final public Hashtable getAttributesHash(SubscriptionFilter pf)
	{
		// Without attributes, null is returned whatever the filter holds.
		if(attNames == null)
			return null;
		Hashtable pushlist = new Hashtable();
		Hashtable filter = ((pf != null)  ? pf.getAttributesHash() : null);

		if(filter == null)
		{
			for(int i = 0; i < attNames.length; i++)
			{
				pushlist.put(attNames[i], attNames[i]);
			}

		}
		else
		{
			//first insert filter attributes that have been updated

			for(int i = 0; i < attNames.length; i++)
			{
				// Keys are unique, so a name repeated in attNames counts once against the filter
				// size.
				if(filter.containsKey(attNames[i]))
					pushlist.put(attNames[i], attNames[i]);
			}

			//every filter attribute has been updated -> null is returned
			if(pushlist.size() == filter.size())
				return null;

		}

		return pushlist;
	}

	/** Gets the list of attribute names for this update event. */
	public final String [] getAttributeNames(SubscriptionFilter pf)
	{
		Hashtable h = getAttributesHash(pf);
		if(h != null)
		{
			// Names come in hashtable enumeration order, not in attNames order.
			String [] names = new String[h.size()];
			Enumeration e = h.keys();
			int i = 0;
			while(e.hasMoreElements())
				names[i++] = (String) e.nextElement();
			return names;
		}
		else
			return null;
	}

	public String toString()
	{
		return ""
			+"UpdateEvent"
			+"{"
			+ row + ","
			+ prevRow + ", "
			+ type2String() + ","
			+ getAttributesString()
			+"}";
	}

	/**
	 * Sets the row number of the added or of the updated row.  
	 */
	protected final void setRow(int rownum)
	{
		row = rownum;
	}

	/**
	 * Sets the previous row number of the updated row.
	 */
	protected final void setPrevRow(int prevRow)
	{
		this.prevRow = prevRow;
	}

	/**
	 * Returns all attribute names in a String
	 */
	protected final String getAttributesString()
	{
	    Hashtable h = getAttributesHash();
	    StringBuffer sb = new StringBuffer();
	    if(h != null)
	    {
	        Enumeration names = h.keys();
	        
	        while(names.hasMoreElements())
	            sb.append(names.nextElement() + "  ");
	    }
	    return sb.toString();
	}
}
