package com.ixmevik.property;

import com.ixmevik.log.Log;

/**
 * Describes one property: its name, its default text, the factory that turns its text into a
 * value, a type label for the help output and an importance that selects it for the help.
 *
 * @see ValueDescriptorHash
 * @see PropertiesHelp
 */
public class ValueDescriptor
{
    private String name;
    private String defaultValue;
    private FactoryBase factory;
    private String type;
    private int importance;
    /**
     * The key read instead of this one when this one has no value, or null.
     */
    String alternative;

    /**
     * @param name the property key
     * @param defaultValue the text used when no source sets the key; "" means no default
     * @param factory creates the value from the text
     * @param type the type label printed in the help, e.g. "Integer"
     * @param importance options below the level asked for are left out of the help
     */
    public ValueDescriptor(String name, String defaultValue, FactoryBase factory, String type, int importance)
    {
        this(name, defaultValue, factory, type, importance, null);
    }

    /**
     * @param alternative the key of another entry, read when this key has no value
     */
    public ValueDescriptor(String name, String defaultValue, FactoryBase factory, String type, int importance,
                           String alternative)
    {
        this.name = name;
        this.defaultValue = defaultValue;
        this.factory = factory;
        this.type = type;
        this.importance = importance;
        this.alternative = alternative;
    }

    public String getName()
    {
        return name;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * The type label for the help, not the class of the values.
     */
    public String getType()
    {
        return type;
    }

    public int getImportance()
    {
        return importance;
    }

    /**
     * Turns value into the typed value through the factory. Null or empty text gives null, and so
     * does text the factory rejects; that failure is logged as a warning.
     */
    public Object convert(String value, ValueGetter outer)
    {
        if (value == null || value.length() == 0)
            return null;
        try
        {
            return factory.getInstance(value, outer);
        }
        catch (InstantiationException e)
        {
            if (Log.isWarnEnabled())
                Log.warn("ValueDescriptor: bad " + type + " value for " + name + ": " + value, e);
            return null;
        }
    }
}
