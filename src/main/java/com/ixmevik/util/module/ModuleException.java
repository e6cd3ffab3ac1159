package com.ixmevik.util.module;

import com.ixmevik.exceptions.NestedException;

/**
 * Thrown when a module cannot be started, configured or stopped.
 */
public class ModuleException extends NestedException {
    public ModuleException(String message) {
        super(message);
    }

    public ModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    private static final long serialVersionUID = 1;
}
