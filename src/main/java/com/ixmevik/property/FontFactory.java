/*
 * Builds java.awt.Font objects from comma-separated text of name, style and size. Missing trailing
 * parts fall back to Arial, plain and 12. Callers share the FONT_FACTORY instance, and getType
 * reports the Font class.
 */
package com.ixmevik.property;

import com.ixmevik.util.Tokenizer;

import java.awt.Font;

/**
 * Title:        FontFactory
 * Description:    Subclass of FactoryBase to create a Font.
 */
public class FontFactory extends FactoryBase
{

    public static final FontFactory FONT_FACTORY = new FontFactory();
    public static Class FONT_TYPE;

    /**
     * FONT_TYPE is looked up by name when the class loads; if the lookup fails, it stays null and
     * getType returns null.
     */
    static
    {
        try
        {
            FONT_TYPE = Class.forName("java.awt.Font");
        }
        catch (Exception e)
        {
        }
    }

    public static final String DEFAULT_FONT = "Arial";
    public static final int DEFAULT_FONT_SIZE = 12;
    public static final int DEFAULT_FONT_STYLE = Font.PLAIN;

    protected FontFactory()
    {
    }

    public Class getType()
    {
        return FONT_TYPE;
    }

    public Object getInstance(String element, ValueGetter valueGetter) throws InstantiationException
    {
        try
        {
            //set the defaults
            String name = DEFAULT_FONT;
            int style = DEFAULT_FONT_STYLE;
            int size = DEFAULT_FONT_SIZE;

            //format will be nameofthefont,fontstyle,fontsize
            //e.g. "Arial,1,12"
            Tokenizer tokenizer = new Tokenizer();
            String[] tokens = tokenizer.split(element, ",");

            // Three or more tokens use the first three and ignore the rest, so "Arial,1,12" gives
            // Arial, style 1 (Font.BOLD) and size 12, while "Arial,2" keeps size 12.
            if (tokens.length > 2)
            {
                name = tokens[0];
                // A non-numeric style or size throws NumberFormatException, which the catch turns
                // into an InstantiationException.
                style = Integer.parseInt(tokens[1]);
                size = Integer.parseInt(tokens[2]);
            }
            else if (tokens.length > 1)
            {
                name = tokens[0];
                style = Integer.parseInt(tokens[1]);
            }
            else if (tokens.length == 1)
            {
                name = tokens[0];
            }

            return new Font(name, style, size);
        }
        catch (Exception ex)
        {
            //error parsing so throw a exception
            throw new InstantiationException("FontConverter: " + ex);
        }

    }
}
