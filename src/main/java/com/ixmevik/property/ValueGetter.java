package com.ixmevik.property;

/**
 * A property source that also turns property texts into typed values, through the
 * ValueDescriptor registered for the key.
 *
 * @see ValueDescriptor
 */
public interface ValueGetter extends PropertyGetter
{
    /**
     * The typed value of key, or null if there is no text or no descriptor for it.
     */
    Object getValue(String key, ValueGetter outer);

    /**
     * Converts value through the descriptor of property; null if there is no descriptor.
     */
    Object getValue(String property, String value, ValueGetter outer);

    /**
     * The key to read instead when key itself has no value, or null.
     */
    String getAlternative(String key);
}
