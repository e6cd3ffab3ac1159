/*
 * Singleton factory that parses yyyy-MM-dd strings into dates with one static formatter shared by
 * every call; any parse failure becomes an InstantiationException carrying the original message.
 */
package com.ixmevik.property;

import com.ixmevik.util.SynchronizedSimpleDateFormat;

public class DateFactory extends FactoryBase
{
    public static final DateFactory DATE_FACTORY = new DateFactory();
    private static final SynchronizedSimpleDateFormat dateFormat = new SynchronizedSimpleDateFormat("yyyy-MM-dd");

    protected DateFactory()
    {
    }

    public Class getType()
    {
        return SimpleFactory.DATE_TYPE;
    }

    public Object getInstance(String content, ValueGetter properties) throws InstantiationException
    {
        try
        {
            return dateFormat.parse(content);
        }
        catch (Throwable t)
        {
            throw new InstantiationException(t.getMessage());
        }
    }

    /**
     * Closes the static formatter that DATE_FACTORY and every other instance parse with.
     */
    public static void close()
    {
        dateFormat.close();
    }
}
