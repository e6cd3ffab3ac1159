package com.ixmevik.mdg;

import com.ixmevik.exceptions.NestedException;

/**
 * Thrown when a config value is bad or a session cannot be set up, e.g. when the login is
 * refused.
 */
public class MDGConfigException extends NestedException {

	public MDGConfigException(String message) {
		super(message);
	}

	public MDGConfigException(String message, Throwable nested) {
		super(message, nested);
	}

	private static final long serialVersionUID = 1;
}
