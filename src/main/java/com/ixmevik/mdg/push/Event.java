package com.ixmevik.mdg.push;

/**
 * Base of all push events. The type is a bit flag, so one int can also hold a mask of several
 * types (as a SubscriptionFilter does).
 */
public abstract class Event
{
	/** the object image was (re)loaded as a whole; not in the default filter mask */
	static final int INIT = 1;

	/**
	 * The names of the types 1 (INIT), 2 (all attributes of a row are sent again) and 4
	 * (attributes of the object changed).
	 */
	private static final String[] NAMES = { "INIT", "RENEWAL", "CHANGE" };

	/** the type of this event, or a mask of types */
	protected int type;

	protected Event(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * The name of the type; a code without a name is given as its number.
	 */
	public String type2String()
	{
		for (int i = 0; i < NAMES.length; i++)
			if (type == (1 << i))
				return NAMES[i];
		return String.valueOf(type);
	}

	/**
	 * Renders the type as a mask: the names (or numbers) of its bits joined by '|', e.g. 510
	 * gives "RENEWAL|CHANGE|8|16|32|64|128|256".
	 */
	protected String types2String()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 31; i++)
		{
			int bit = 1 << i;
			if ((type & bit) != 0)
			{
				if (sb.length() > 0)
					sb.append('|');
				sb.append(i < NAMES.length ? NAMES[i] : String.valueOf(bit));
			}
		}
		return sb.toString();
	}
}
