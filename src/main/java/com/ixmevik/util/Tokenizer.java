package com.ixmevik.util;

import java.util.StringTokenizer;

/**
 * Splits text into tokens.
 */
public class Tokenizer {
    /**
     * Splits text at every character of delimiters. Empty tokens are skipped, so "a,,b" gives
     * {"a", "b"} and "" gives no token.
     */
    public String[] split(String text, String delimiters) {
        StringTokenizer st = new StringTokenizer(text, delimiters);
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = st.nextToken();
        return tokens;
    }
}
