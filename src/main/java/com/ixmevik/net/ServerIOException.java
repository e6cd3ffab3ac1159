package com.ixmevik.net;

/**
 * An I/O failure while talking to the server or reading its answer.
 */
public class ServerIOException extends NetException {

    private static final long serialVersionUID = 1L;

    public ServerIOException(String message, Throwable nestedThrowable) {
        super(message, nestedThrowable);
    }
}
