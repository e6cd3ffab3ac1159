package com.ixmevik.mdg.push;

/**
 * One state of a push session with the time it was entered.
 */
public class SessionState
{
	/** the connect request is under way */
	static final int CONNECTING = 0;
	/** connected; updates are read */
	static final int ESTABLISHED = 1;
	/** a request failed; the next update message establishes the session again */
	static final int DISTURBED = 2;
	/** closed; no more updates */
	static final int CLOSED = 3;

	private static final String[] NAMES = { "CONNECTING", "ESTABLISHED", "DISTURBED", "CLOSED" };

	final int state;
	private String detail;
	private long changedTime;

	SessionState(int state, String detail)
	{
		this.state = state;
		this.detail = detail;
		this.changedTime = System.currentTimeMillis();
	}

	/**
	 * When the session entered this state, in ms since the epoch.
	 */
	public long getChangedTime()
	{
		return changedTime;
	}

	public String toString()
	{
		return "push session " + NAMES[state] + (detail != null ? ": " + detail : "");
	}
}
