/*
 * Takes a one-time snapshot of a ValueContainer. Each public constructor hands the parent name and
 * getters to the superclass, then runs init. init copies every property name, its non-empty raw
 * string and its converted value into local tables. Afterwards getProperty, getValue, hasProperty
 * and propertyNames answer only from those tables.
 */
package com.ixmevik.property;

import com.ixmevik.log.Log;

import java.util.Enumeration;
import java.util.Hashtable;

public class ImmutableValueContainer extends ValueContainer
{
    private Hashtable properties = new Hashtable();
    private Hashtable values = new Hashtable();
    private Hashtable propertyKeys = new Hashtable();

    /**
     * Hashtable rejects null values, so propertyKeys stores this shared marker only to record that
     * a name exists.
     */
    private final static Integer placeholder = new Integer(0);

    /**
     * Skips init, so all three tables stay empty.
     */
    protected ImmutableValueContainer()
    {
    }

    public ImmutableValueContainer(String parentName)
    {
        super(parentName);
        init();
    }

    public ImmutableValueContainer(String parentName, PropertyGetter p1)
    {
        super(parentName, p1);
        init();
    }

    public ImmutableValueContainer(String parentName, PropertyGetter p1,
                              PropertyGetter p2)
    {
        super(parentName, p1, p2);
        init();
    }

    public ImmutableValueContainer(String parentName, PropertyGetter p1,
                              PropertyGetter p2, PropertyGetter p3)
    {
        super(parentName, p1, p2, p3);
        init();
    }

    public ImmutableValueContainer(String parentName, PropertyGetter p1,
                              PropertyGetter p2, PropertyGetter p3, PropertyGetter p4)
    {
        super(parentName, p1, p2, p3, p4);
        init();
    }

    /**
     * Runs after super(...) and the field initialisers, so the superclass sources and the tables
     * are ready; a name goes into propertyKeys even when its value is later skipped as empty.
     */
    protected void init()
    {
        Enumeration keysEnum = super.propertyNames();
        while(keysEnum.hasMoreElements()){
            String key = (String) keysEnum.nextElement();
            propertyKeys.put(key, placeholder);
            setPropertyAndValue(key, super.getProperty(key));
        }
    }

    public synchronized Object getValue(String propertyName)
    {
        return values.get(propertyName);
    }

    public String getProperty(String propertyName)
    {
        return (String) properties.get(propertyName);
    }

    protected void setPropertyAndValue(String propertyName, String propertyValue)
    {
        // Null or empty strings store nothing, so hasProperty can be true while getProperty and
        // getValue return null; a non-null conversion result is also kept in values, otherwise
        // only the string is kept.
        if (propertyValue != null && propertyValue.length() > 0)
        {
            properties.put(propertyName, propertyValue);
            Object output = super.getValue(propertyName, propertyValue);
            if (output != null){
                values.put(propertyName, output);
                if(Log.isDebugEnabled()){
                    Log.debug("ImmutableValueContainer: put value/property " + propertyName + "=" + propertyValue);
                }
            }
            else{
                if(Log.isDebugEnabled()){
                    Log.debug("ImmutableValueContainer: put property " + propertyName + "=" + propertyValue);
                }
            }
        }
    }

    public boolean hasProperty(String propertyName)
    {
        return propertyKeys.containsKey(propertyName);
    }

    public Enumeration propertyNames()
    {
        return propertyKeys.keys();
    }

}
