package com.ixmevik.mdg.push;

/**
 * An operation on the whole object, e.g. its first image after a subscribe (INIT) or a renewal
 * that changed the number of rows. A receiver rebuilds everything it shows of the object.
 */
public class OperationEvent extends Event
{
	private int rows;

	/**
	 * @param type the operation type
	 * @param rows the number of rows of the object after the operation
	 */
	protected OperationEvent(int type, int rows)
	{
		super(type);
		this.rows = rows;
	}

	public String toString()
	{
		return "OperationEvent{" + type2String() + "," + rows + "}";
	}
}
