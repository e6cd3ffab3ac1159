package com.ixmevik.property;

import com.ixmevik.util.Tokenizer;

import java.lang.reflect.Array;

/**
 * Describes a property holding a comma-separated list, e.g. "1s,10s,1min". The value is an
 * array of the element factory's type, e.g. String[] or Integer[].
 */
public class ArrayValueDescriptor extends ValueDescriptor
{
    private FactoryBase elementFactory;

    /**
     * @param defaultCsv the default list, elements separated by ','
     * @param elementFactory creates each element
     */
    public ArrayValueDescriptor(String name, String defaultCsv, FactoryBase elementFactory, String type, int importance)
    {
        super(name, defaultCsv, elementFactory, type, importance);
        this.elementFactory = elementFactory;
    }

    /**
     * Splits value on ',' and converts every element. Null when there is no element or any
     * element cannot be converted.
     */
    public Object convert(String value, ValueGetter outer)
    {
        if (value == null)
            return null;
        String[] tokens = new Tokenizer().split(value, ",");
        if (tokens.length == 0)
            return null;
        Object array = Array.newInstance(elementFactory.getType(), tokens.length);
        for (int i = 0; i < tokens.length; i++)
        {
            Object element = super.convert(tokens[i], outer);
            if (element == null)
                return null;
            Array.set(array, i, element);
        }
        return array;
    }
}
