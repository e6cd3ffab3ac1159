package com.ixmevik.property;

import com.ixmevik.util.Request;

/**
 * Creates a Request from text in URL query syntax, e.g. "VERSION=2&amp;LANG=de" or
 * "/path?A=1".
 */
public class RequestFactory extends FactoryBase
{
    public static final RequestFactory INSTANCE = new RequestFactory();

    protected RequestFactory()
    {
    }

    public Class getType()
    {
        return Request.class;
    }

    public Object getInstance(String value, ValueGetter outer) throws InstantiationException
    {
        return new Request(value);
    }
}
