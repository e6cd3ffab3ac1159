package com.ixmevik.net;

import com.ixmevik.exceptions.NestedException;

/**
 * A failure of the network layer or of the data it sends.
 */
public class NetException extends NestedException {

    private static final long serialVersionUID = 1L;

    public NetException(String message) {
        super(message);
    }

    public NetException(String message, Throwable nestedThrowable) {
        super(message, nestedThrowable);
    }
}
