package com.ixmevik.mdg.push;

/**
 * A request to be pushed and the callback that receives its updates. Every subscription gets
 * its own object on the server, also when several share one request.
 */
public class Subscription
{
	final String request;
	private PushCallback callback;
	private SubscriptionFilter filter = new SubscriptionFilter();

	/** set by the session while subscribed: the PUSH_OBJECT_ID and the pushed object */
	String objectId;
	PushObject object;

	/**
	 * @param request an MDG request, e.g. "prices/price?ID_NOTATION=20722"; a missing leading
	 * '/' and ".csv" are added
	 * @param callback receives the updates
	 */
	public Subscription(String request, PushCallback callback)
	{
		this.request = request;
		this.callback = callback;
	}

	public PushCallback getCallback()
	{
		return callback;
	}

	/**
	 * The filter applied to the update events given to the callback: by default all event types
	 * of the mask 510, all attributes and rows.
	 */
	public SubscriptionFilter getFilter()
	{
		return filter;
	}

	public String toString()
	{
		return request;
	}
}
