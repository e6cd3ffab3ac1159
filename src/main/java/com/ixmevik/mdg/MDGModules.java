/*
 * Creates and owns one ModuleManager per session. Init registers the modules and then initializes
 * them all, and the remaining methods pass lookups, configuration and teardown to that manager.
 */
package com.ixmevik.mdg;

import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.module.Module;
import com.ixmevik.util.module.ModuleManager;

/**
 * Container for the MDG modules
 */
class MDGModules {

	protected MDGSession session;
	protected ModuleManager manager;

	public MDGModules(MDGSession s) {
		session = s;
		manager = new ModuleManager();
	}

	protected void init() {
		manager.addModule(new CacheModule(session));
		manager.addModule(new NonBlockerModule(session));
		manager.addModule(new RequestHandlerModule(session));
		// The stats module is registered only when the configured history length is positive; a
		// value of 0 leaves it out entirely.
		if (session.getConfig().intValue("STATS_HISTORY_LENGTH") > 0)
			manager.addModule(new StatsModule(session));
		// Runs after every addModule call, so each registered module is initialized, including the
		// optional stats module.
		manager.initModules();
	}

	public final Module getModule(String nm) {
		return manager.getModule(nm);
	}

	public final void loadConfig(ValueContainer config) {
		manager.loadConfig(config);
	}

	public final void destroy() {
		manager.destroyModules();
		// The session reference is dropped after teardown, so calling init again would hand null
		// to the new modules.
		session = null;
	}
}
