/*
 * Abstract base for MDG modules, joining the MDG constants with the generic module contract.
 * Subclasses supply the session init, config loading, init, destroy and naming steps. This class
 * itself only counts reload notifications and exposes the protected manager field, which
 * getManager returns as null until something assigns it.
 */
package com.ixmevik.mdg;

import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.module.Module;
import com.ixmevik.util.module.ModuleException;
import com.ixmevik.util.module.ModuleManager;

/**
 * MDGModule - Abstract MDGS Module class
 */
abstract class MDGModule implements MDGConstants, Module {

	/**
	 * Incremented with call to reloaded
	 */
	private int n_reloaded;

	/**
	 * MDG module manager
	 */
	protected ModuleManager manager;

	/**
	 * Session-aware overload, separate from the no-argument init that the module contract
	 * requires.
	 */
	public abstract void init(MDGSession session);

	public abstract void loadConfig(ValueContainer config)
			throws ModuleException;

	public abstract void destroy() throws ModuleException;

	public abstract void init() throws ModuleException;

	public abstract String getName();

	/**
	 * Counts how many times the module is reloaded; it starts at zero and nothing here resets it.
	 */
	public void reloaded() {
		n_reloaded++;
	}

	public int getNrReloaded() {
		return n_reloaded;
	}

	public ModuleManager getManager() {
		return manager;
	}
}
