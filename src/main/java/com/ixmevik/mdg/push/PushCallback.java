package com.ixmevik.mdg.push;

/**
 * Receives the updates of a subscribed object. The callback runs on the session's update thread;
 * the events of the update are read from the object (getUpdateEvents, getOperationEvents).
 */
public interface PushCallback
{
	void callback(PushObject obj, Subscription subscription);
}
