package com.ixmevik.mdg;

import com.ixmevik.cache.Cache;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.module.ModuleException;

/**
 * Holds the MDGObject cache of a session: an instance of CACHE_IMPLEMENTATION limited by
 * CACHE_MAX_SIZE and CACHE_MAX_ELEMENTS (-1: no limit).
 */
class CacheModule extends MDGModule {

	private MDGSession session;
	private Cache cache;
	/** Factor from the body length of an object to its size in the cache (SIZE_FACTOR). */
	int sizeFactor;

	CacheModule(MDGSession session) {
		init(session);
	}

	public void init(MDGSession session) {
		this.session = session;
	}

	public void init() throws ModuleException {
		String name = session.getConfig().getProperty("CACHE_IMPLEMENTATION");
		try {
			cache = (Cache) Class.forName(name).newInstance();
		} catch (Exception e) {
			throw new ModuleException("Cannot create cache " + name, e);
		}
		loadConfig(session.getConfig());
	}

	public void loadConfig(ValueContainer config) throws ModuleException {
		cache.setLimits(config.intValue("CACHE_MAX_SIZE"), config.intValue("CACHE_MAX_ELEMENTS"));
		sizeFactor = config.intValue("SIZE_FACTOR");
		reloaded();
	}

	public void destroy() throws ModuleException {
		cache.clear();
	}

	public String getName() {
		return CACHE_MODULE_NAME;
	}

	Cache getCache() {
		return cache;
	}
}
