package com.ixmevik.exceptions;

/**
 * Nested version of ParseException.
 *
 */
public class NestedParseException extends NestedRuntimeException
{
    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

    /**
     * Class constructor.
     *
     * @param msg String: error message.
     */
    public NestedParseException(final String msg)
    {
        super(msg);
    }

    /**
     * Class constructor.
     *
     * @param msg String: error message.
     * @param cause Throwable: the reason.
     */
    public NestedParseException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }

    public String toString()
    {
        // The class name and getMessage, that is the message and its cause chain.
        return super.toString();
    }
}
