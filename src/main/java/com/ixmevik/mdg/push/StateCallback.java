package com.ixmevik.mdg.push;

/**
 * Receives the state changes of a push session.
 */
public interface StateCallback
{
	void callback(PushSession session, SessionState state);
}
