package com.ixmevik.mdg;

import com.ixmevik.mdg.tools.MDGToolBox;
import com.ixmevik.util.Producer;

/** Task for permanent refreshing MDG adjust - difference between
  current time in time format used and cache internal time.
*/

class DeltaTimeProducer implements Producer
{
	//=========================================================================

	private MDGSession session;

	//=========================================================================

	/** Constructs new producer for delta time*/
	public DeltaTimeProducer ( MDGSession session ){ this.session = session; }

	//=========================================================================

	/** Produces delta time and enqueue itself to session's scheduler.*/
	public void produce ( )
	{
		long delta = MDGToolBox.getDeltaTime(session);
		// Long.MIN_VALUE marks a failed measurement, and then the previous delta is kept.
		if (delta != Long.MIN_VALUE)
		{
			synchronized (session._current_delta_time)
			{
				session._current_delta_time = new Long(delta);
			}
		}
		// The producer reschedules itself, so refreshing continues until the session is closed.
		// The next run is measured from the end of this one, so the time taken here adds to the
		// interval.
		if (!session.isClosed())
		{
			long period =
				session.getConfig().longValue("CACHE_ADJUST_EXPIRY_INTERVAL");
			session.getScheduler().addJob(this,System.currentTimeMillis()+
				period);
		}
	}

	//=========================================================================
}
