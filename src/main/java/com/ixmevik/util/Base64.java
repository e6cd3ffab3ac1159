package com.ixmevik.util;

/**
 * Short text forms of numbers in the base64 alphabet (A-Z, a-z, 0-9, '+', '/').
 */
public class Base64 {
    private static final char[] DIGITS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64() {
    }

    /**
     * Writes value as an unsigned 32-bit number, six bits per character, most significant first
     * and without leading zeros: 0 gives "A", 64 gives "BA", -1 gives "D/////".
     */
    public static String intToBase64(int value) {
        long rest = value & 0xffffffffL;
        StringBuffer sb = new StringBuffer();
        do {
            sb.insert(0, DIGITS[(int) (rest & 63)]);
            rest >>>= 6;
        } while (rest != 0);
        return sb.toString();
    }
}
