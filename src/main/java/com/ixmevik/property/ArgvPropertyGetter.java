package com.ixmevik.property;

/**
 * A class derived from HashPropertyGetter and implementing the getter pattern for a String[] argument 
 * specified in a main(String[] args) function. 
 * Every two consecutive elements starting with the two prefix characters (default "--") are interpreted 
 * as the name and value of one property.
 *
 * @see HashPropertyGetter
 */
public class ArgvPropertyGetter extends HashPropertyGetter implements PropertyGetter
{
    private int remainingIndex = -1;

    /**
     * 2 hyphen("--") is used as the default prefix, which should not be used as 
     * other types of arguments  
     *
     * @param args: every two consecutive elements starting with the two prefix characters are interpreted as 
     * the name and value of one property.
     */
    public ArgvPropertyGetter(String[] args)
    {
        this(args, "--");
    }

    /**
     * 2 hyphen prefix should not be used as other types of arguments 
     *
     * @param args every two consecutive elements starting with the two prefix characters are interpreted as 
     * the name and value of one property.
     * @param prefix The prefix characters
     */
    public ArgvPropertyGetter(String[] args, String prefix)
    {
        super("Argv");

        int i = 0;
        // Reading stops at the first element without the prefix, or when fewer than two elements
        // remain, so a trailing prefixed element with no value is left unread. For example,
        // {"--a","1","--b","2","x"} gives a=1 and b=2, and remainingIndex is 4.
        while ((i < (args.length - 1)) && args[i].startsWith(prefix))
        {
            if (args[i].startsWith(prefix))
            {
                // The name has the prefix removed. The value is taken as is, even if it starts
                // with the prefix itself.
                put(args[i].substring(prefix.length(), args[i].length()), args[i + 1]);
                // Steps past the consumed value.
                i++;
            }
            i++;
        }
        remainingIndex = i;
    }

    /**
     * getRemainingIndex
     *
     * @return int The index in args as specified in the constructor, at which the first argument 
     * not read as a property is found
     */
    public final int getRemainingIndex()
    {
        return remainingIndex;
    }


}
