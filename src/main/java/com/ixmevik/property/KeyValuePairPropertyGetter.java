package com.ixmevik.property;

import com.ixmevik.util.Tokenizer;

/**
 * A property source read from one string of key/value pairs, e.g. "v=2 mode=single" with pair
 * separator " " and key/value separator "=".
 */
public class KeyValuePairPropertyGetter extends HashPropertyGetter
{
    /**
     * A pair is split at the first key/value separator, so the value may contain it. Pairs without
     * a key/value separator, or starting with it, are skipped; a repeated key keeps its last value.
     *
     * @param pairSeparator the characters between pairs
     * @param keyValueSeparator the text between key and value
     */
    public KeyValuePairPropertyGetter(String logName, String list, String pairSeparator, String keyValueSeparator)
    {
        super(logName);
        String[] pairs = new Tokenizer().split(list, pairSeparator);
        for (int i = 0; i < pairs.length; i++)
        {
            int index = pairs[i].indexOf(keyValueSeparator);
            if (index > 0)
                put(pairs[i].substring(0, index), pairs[i].substring(index + keyValueSeparator.length()));
        }
    }
}
