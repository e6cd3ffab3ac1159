package com.ixmevik.property;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of property sources (PropertyGetters) read as one. Index 0 has the highest
 * priority: a key is looked up in the sources in index order and the first non-empty text wins.
 * ValueDescriptorHashes are put last; they give the defaults and the descriptors that turn the
 * text into typed values. Empty text counts as not set, so an empty default means "no value".
 * If no source has text for a key, the alternative key of its descriptor is read instead.
 *
 * @see ValueDescriptor
 */
public class ValueContainer extends Vector implements ValueGetter
{
    private String logName;

    protected ValueContainer()
    {
    }

    /**
     * @param parentName the log name of the container
     */
    public ValueContainer(String parentName)
    {
        logName = parentName;
    }

    public ValueContainer(String parentName, PropertyGetter p1)
    {
        this(parentName);
        addElement(p1);
    }

    public ValueContainer(String parentName, PropertyGetter p1, PropertyGetter p2)
    {
        this(parentName, p1);
        addElement(p2);
    }

    public ValueContainer(String parentName, PropertyGetter p1, PropertyGetter p2, PropertyGetter p3)
    {
        this(parentName, p1, p2);
        addElement(p3);
    }

    public ValueContainer(String parentName, PropertyGetter p1, PropertyGetter p2, PropertyGetter p3,
                          PropertyGetter p4)
    {
        this(parentName, p1, p2, p3);
        addElement(p4);
    }

    public String getLogName()
    {
        return logName;
    }

    /**
     * The text of key from the first source having it non-empty, else that of the alternative
     * key; null if neither is set.
     */
    public String getProperty(String key)
    {
        return getProperty(key, this);
    }

    public String getProperty(String key, PropertyGetter outer)
    {
        for (int i = 0; i < size(); i++)
        {
            PropertyGetter getter = (PropertyGetter) elementAt(i);
            if (getter.hasProperty(key))
            {
                String value = getter.getProperty(key, outer);
                if (value != null && value.length() > 0)
                    return value;
            }
        }
        String alternative = getAlternative(key);
        return alternative != null ? getProperty(alternative, outer) : null;
    }

    /**
     * True if any source has key, even with empty text.
     */
    public boolean hasProperty(String key)
    {
        for (int i = 0; i < size(); i++)
        {
            if (((PropertyGetter) elementAt(i)).hasProperty(key))
                return true;
        }
        return false;
    }

    /**
     * The names of all sources, each once, in priority order.
     */
    public Enumeration propertyNames()
    {
        Vector names = new Vector();
        for (int i = 0; i < size(); i++)
        {
            for (Enumeration e = ((PropertyGetter) elementAt(i)).propertyNames(); e.hasMoreElements();)
            {
                Object name = e.nextElement();
                if (!names.contains(name))
                    names.addElement(name);
            }
        }
        return names.elements();
    }

    /**
     * The typed value of key: its text converted through its descriptor; null if it has no text,
     * no descriptor or text the descriptor rejects.
     */
    public Object getValue(String key)
    {
        return getValue(key, this);
    }

    public Object getValue(String key, ValueGetter outer)
    {
        return getValue(key, getProperty(key, outer), outer);
    }

    /**
     * Converts rawValue through the descriptor of name.
     */
    public Object getValue(String name, String rawValue)
    {
        return getValue(name, rawValue, this);
    }

    /**
     * Converts value through the first descriptor source that gives a value for property.
     */
    public Object getValue(String property, String value, ValueGetter outer)
    {
        if (value == null)
            return null;
        for (int i = 0; i < size(); i++)
        {
            if (elementAt(i) instanceof ValueGetter)
            {
                Object result = ((ValueGetter) elementAt(i)).getValue(property, value, outer);
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    public String getAlternative(String key)
    {
        for (int i = 0; i < size(); i++)
        {
            if (elementAt(i) instanceof ValueGetter)
            {
                String alternative = ((ValueGetter) elementAt(i)).getAlternative(key);
                if (alternative != null)
                    return alternative;
            }
        }
        return null;
    }

    /**
     * The text of key, as getProperty.
     */
    public String getString(String key)
    {
        return getProperty(key);
    }

    public Integer getInteger(String key)
    {
        return (Integer) getValue(key);
    }

    public Long getLong(String key)
    {
        return (Long) getValue(key);
    }

    public String[] getStringArray(String key)
    {
        return (String[]) getValue(key);
    }

    public Integer[] getIntegerArray(String key)
    {
        return (Integer[]) getValue(key);
    }

    /**
     * @throws NullPointerException if key has no value
     */
    public boolean booleanValue(String key)
    {
        return ((Boolean) getValue(key)).booleanValue();
    }

    public boolean booleanValue(String key, boolean defaultValue)
    {
        Boolean value = (Boolean) getValue(key);
        return value != null ? value.booleanValue() : defaultValue;
    }

    /**
     * @throws NullPointerException if key has no value
     */
    public int intValue(String key)
    {
        return getInteger(key).intValue();
    }

    public int intValue(String key, int defaultValue)
    {
        Integer value = getInteger(key);
        return value != null ? value.intValue() : defaultValue;
    }

    /**
     * @throws NullPointerException if key has no value
     */
    public long longValue(String key)
    {
        return getLong(key).longValue();
    }
}
