package com.ixmevik.mdg.push;

/**
 * Counters of a push session, read as public fields.
 */
public class PushStats
{
	/** subscriptions running now */
	public int currentNrOfSubscriptions;
	/** PushCallback invocations */
	public long callbacks;
	/** update messages received */
	public long updatePkts;
	/** object update lines received */
	public long updateLines;
	/** requests sent to fetch updates (one per poll, one per opened push stream) */
	public long updateRequests;
	/** BYE requests sent */
	public long byeRequests;
	/** unsubscribe requests sent */
	public long unsubscribeRequests;
}
