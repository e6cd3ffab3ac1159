package com.ixmevik.mdg;

import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.NonBlockingFactory;
import com.ixmevik.util.module.ModuleException;

/**
 * Holds the worker threads that fetch the objects of array requests in parallel
 * (KEEP_ALIVE_WORKER_THREADS idle, MAX_ALIVE_WORKER_THREADS at most).
 */
class NonBlockerModule extends MDGModule {

	private MDGSession session;
	private NonBlockingFactory factory;

	NonBlockerModule(MDGSession session) {
		init(session);
	}

	public void init(MDGSession session) {
		this.session = session;
	}

	public void init() throws ModuleException {
		loadConfig(session.getConfig());
	}

	/**
	 * Workers already running keep going; new ones follow the new limits.
	 */
	public void loadConfig(ValueContainer config) throws ModuleException {
		factory = new NonBlockingFactory(config.intValue("KEEP_ALIVE_WORKER_THREADS"),
				config.intValue("MAX_ALIVE_WORKER_THREADS"), session.getIDString());
		reloaded();
	}

	public void destroy() throws ModuleException {
		factory = null;
	}

	public String getName() {
		return NON_BLOCKING_MODULE_NAME;
	}

	NonBlockingFactory getFactory() {
		return factory;
	}
}
