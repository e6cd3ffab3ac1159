/*
 * Holds the event types and attribute names, both passed to AttributeEvent, plus an optional list
 * of row numbers. Constructors that leave out parts pass null for them, and 510 for the types.
 * toString joins the rows, the types and the attribute hash.
 */
package com.ixmevik.mdg.push;

/** A filter for pushed messages on the subscriber push side.
	It filters rows and attributes of updated rows.
*/
public class SubscriptionFilter extends AttributeEvent
{
	/**
	 * Row numbers as passed to the constructor, kept by reference; null when no rows were given.
	 */
	private int [] rows;


	public SubscriptionFilter(int eventTypes, String[]attrNames, int [] rows)
	{
		super(eventTypes, attrNames);
		this.rows = rows;
	}

	public SubscriptionFilter(int eventTypes, String[]attrNames, int row)
	{
		super(eventTypes, attrNames);
		// Wraps the single row in a one-element array.
		this.rows = new int[] { row };
	}

	public SubscriptionFilter(int eventTypes, String[]attrNames)
	{
		this(eventTypes, attrNames, (int[]) null);
	}

	public SubscriptionFilter(int eventTypes)
	{
		this(eventTypes, (String [])null, (int[]) null);
	}

	public SubscriptionFilter(String[]attrNames)
	{
		this(510, attrNames, (int[]) null);
	}

	public SubscriptionFilter()
	{
		this(510, (String [])null, (int[]) null);
	}

	public int [] getRows()
	{
		return rows;
	}

	public String toString()
	{
		return ""
			+"SubscriptionFilter"
			+"{"
			+ rowsToString()
			+";"
			+ types2String()
			+";"
			+ getAttributesHash()
			+"}";
	}

	private String rowsToString()
	{
		// Null rows give an empty rows section. Otherwise each row is followed by a comma, so
		// {3,7} becomes "3,7,".
		if(rows == null)
			return "";
		else
		{
			StringBuffer sb = new StringBuffer(rows.length);
			for(int i = 0; i < rows.length; i++)
				sb.append(rows[i] + ",");
			return(sb.toString());
		}
	}
}
