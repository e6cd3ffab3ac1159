package com.ixmevik.util.module;

import com.ixmevik.property.ValueContainer;

/**
 * A part of an application that a ModuleManager configures, starts and stops.
 *
 * @see ModuleManager
 */
public interface Module {
    /**
     * The name the module is found under by ModuleManager.getModule.
     */
    String getName();

    /**
     * Starts the module.
     */
    void init() throws ModuleException;

    /**
     * Takes the settings of the module from config.
     */
    void loadConfig(ValueContainer config) throws ModuleException;

    /**
     * Stops the module and frees what it holds.
     */
    void destroy() throws ModuleException;
}
