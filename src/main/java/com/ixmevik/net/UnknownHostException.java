/*
 * Network exception for a host that cannot be resolved; toString gives a fixed class name and
 * getUserMessage gives fixed text for the user.
 */
package com.ixmevik.net;

public class UnknownHostException extends NetException
{
    public UnknownHostException(String message, Throwable nestedThrowable)
    {
        super(message,nestedThrowable);
    }

    public String toString()
    {
        return "UnknownHostException";
    }

    public String getUserMessage()
    {
        return "The specified host is unknown. Please check its name.";
    }
}
