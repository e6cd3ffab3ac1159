/*
 * Serves text properties from its own Properties table, filled by put, under a name used in log
 * output.
 */
package com.ixmevik.property;

import java.util.Properties;

/**
 * A property source filled by put(key, value) at run time.
 */
public class HashPropertyGetter extends Properties implements PropertyGetter
{
    private String logName;

    public HashPropertyGetter(String logName)
    {
        this.logName = logName;
    }

    public String getLogName()
    {
        return logName;
    }

    public boolean hasProperty(String key)
    {
        return containsKey(key);
    }

    public String getProperty(String key, PropertyGetter outer)
    {
        // The outer getter is ignored, because the stored text is returned as it is, without
        // looking up other keys.
        return getProperty(key);
    }
}
