/*
 * Builds a StatsHandler for a session whose items read the session's counters, its cache's
 * counters and states, and one MutableInteger per configured object name. init() loads the config
 * first, because scheduling needs the handler's first intervall, then queues produce(), which
 * updates and requeues itself on the session scheduler. count() is the only writer of the per-name
 * counters.
 */
package com.ixmevik.mdg;

import com.ixmevik.cache.Cache;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.stats.CountUpdater;
import com.ixmevik.stats.StateUpdater;
import com.ixmevik.stats.StatsHandler;
import com.ixmevik.stats.UnitValueFormatter;
import com.ixmevik.util.MutableInteger;
import com.ixmevik.util.Producer;
import com.ixmevik.util.module.ModuleException;

import java.util.Hashtable;

/**
 * Keeps the internal statistics of a session (STATS_HISTORY_LENGTH samples per intervall of
 * STATS_INTERVALLS): its request counters, those of its cache, and a request count per object
 * name of STATS_OBJECT_NAMES. The handler is updated every shortest intervall while the session
 * is open.
 */
class StatsModule extends MDGModule implements Producer {

	private MDGSession session;
	private StatsHandler handler;
	/** Request counters by object name. */
	private Hashtable objectCounters = new Hashtable();

	StatsModule(MDGSession session) {
		init(session);
	}

	public void init(MDGSession session) {
		this.session = session;
	}

	public void init() throws ModuleException {
		loadConfig(session.getConfig());
		// The handler must exist here, so this line depends on loadConfig having just set it.
		session.getScheduler().addJob(this, System.currentTimeMillis() + handler.historyIntervalls[0]);
	}

	public void loadConfig(ValueContainer config) throws ModuleException {
		StatsHandler sh = new StatsHandler(config.intValue("STATS_HISTORY_LENGTH"),
				config.getStringArray("STATS_INTERVALLS"));
		// Handler and counter table are built in locals and swapped in only at the end, so a
		// failed reload leaves the old pair in use.
		Hashtable counters = new Hashtable();
		UnitValueFormatter formatter = new UnitValueFormatter();
		Cache cache = session.getMDGObjectCache();
		try {
			sh.addItem("MDG", "requests", "MDGObjects requested", 0, formatter, null,
					new CountUpdater(session, "nrRequests"));
			sh.addItem("MDG", "network", "MDGObjects fetched from the server", 0, formatter, null,
					new CountUpdater(session, "nrNetRequests"));
			sh.addItem("MDG", "errors", "MDGObjects with an error status", 0, formatter, null,
					new CountUpdater(session, "nrErrors"));
			sh.addItem("Cache", "requests", "Cache lookups", 1, formatter, null, new CountUpdater(cache, "nrRequests"));
			sh.addItem("Cache", "hits", "Cache hits", 1, formatter, null, new CountUpdater(cache, "nrHits"));
			sh.addItem("Cache", "elements", "Objects in the cache", 1, formatter, null,
					new StateUpdater(cache, "currentElements"));
			sh.addItem("Cache", "size", "Size of the cache in bytes", 1, formatter, null,
					new StateUpdater(cache, "currentSize"));
			String[] names = config.getStringArray("STATS_OBJECT_NAMES");
			for (int i = 0; names != null && i < names.length; i++) {
				MutableInteger counter = new MutableInteger();
				counters.put(names[i], counter);
				sh.addItem("Objects", names[i], "Requests of " + names[i], 2, formatter, null,
						new CountUpdater(counter, "value"));
			}
		} catch (NoSuchFieldException e) {
			// The updaters take field names as strings; a name missing from its target throws
			// NoSuchFieldException, and handler and objectCounters keep their old values.
			throw new ModuleException("Cannot set up the statistics", e);
		}
		objectCounters = counters;
		handler = sh;
		reloaded();
	}

	public void destroy() throws ModuleException {
		handler = null;
	}

	public String getName() {
		return STATS_MODULE_NAME;
	}

	StatsHandler getStatsHandler() {
		return handler;
	}

	/**
	 * Counts a request of the object name, e.g. "general/quote".
	 */
	void count(String name) {
		MutableInteger counter = (MutableInteger) objectCounters.get(name);
		// A name not listed in STATS_OBJECT_NAMES has no counter and is not counted.
		if (counter != null) {
			// Requests can come from several threads at once, so increments on the same counter
			// are serialized.
			synchronized (counter) {
				counter.increment();
			}
		}
	}

	/**
	 * Updates the statistics and runs again after the shortest intervall.
	 */
	public void produce() {
		StatsHandler sh = handler;
		// Returning without requeueing ends the cycle once destroy() nulls the handler or the
		// session closes.
		if (sh == null || session.isClosed())
			return;
		sh.update();
		// Reads the intervall from the local handler, so a concurrent reload cannot mix two
		// handlers in one run.
		session.getScheduler().addJob(this, System.currentTimeMillis() + sh.historyIntervalls[0]);
	}
}
