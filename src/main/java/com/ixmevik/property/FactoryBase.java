package com.ixmevik.property;

/**
 * Base of the factories that turn the text of a property into a value of one type.
 */
public abstract class FactoryBase
{
    protected FactoryBase()
    {
    }

    /**
     * The class of the values created.
     */
    public abstract Class getType();

    /**
     * Creates the value for the text value.
     *
     * @param outer the getter the property is read through, for factories needing other keys
     * @throws InstantiationException if the text cannot be turned into a value
     */
    public abstract Object getInstance(String value, ValueGetter outer) throws InstantiationException;
}
