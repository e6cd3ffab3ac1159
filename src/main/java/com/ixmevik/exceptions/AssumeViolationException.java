package com.ixmevik.exceptions;

/**
 * Exception class used to signal that an assumption has been violated.
 *
 * This exception should be thrown at places where a NullPointerException could be thrown
 * but we can logically assume that the object is not null. This exception can be used to
 * signal such violations in a safe way.
 *
 */
public class AssumeViolationException extends NestedRuntimeException
{
    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 1;

    /**
     * Class constructor.
     */
    public AssumeViolationException()
    {
        // The default message is "AssumeViolation", the same marker that toString() appends.
        super("AssumeViolation");
    }

    /**
     * Class constructor.
     *
     * @param msg String: the error message.
     */
    public AssumeViolationException(final String msg)
    {
        super(msg);
    }

    /**
     * String representation for this object.
     *
     * @return String.
     */
    public String toString()
    {
        // The result is the parent's fixed name plus this suffix,
        // "NestedRuntimeException:AssumeViolation". The message is not included.
        return super.toString() + ":AssumeViolation";
    }
}
