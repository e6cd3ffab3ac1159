package com.ixmevik.property;

import java.util.Enumeration;

/**
 * A named source of text properties: command line, properties file, URL parameters, descriptor
 * defaults or a container of such sources.
 */
public interface PropertyGetter
{
    /**
     * The name of this source, used in log output.
     */
    String getLogName();

    boolean hasProperty(String key);

    /**
     * @param outer the getter or container this source is asked through; sources whose values
     * depend on other keys look those up there.
     * @return the text of the property, or null if this source does not have it
     */
    String getProperty(String key, PropertyGetter outer);

    /**
     * The names of all properties this source has.
     */
    Enumeration propertyNames();
}
