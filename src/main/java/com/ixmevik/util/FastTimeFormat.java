package com.ixmevik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time with a SimpleDateFormat pattern plus a fraction of the second, e.g.
 * "12:30:05.25" for ("HH:mm:ss", 2, 2, "."). The pattern part is formatted only once per
 * second and reused. Not thread-safe: callers sharing an instance synchronize on it.
 */
public class FastTimeFormat {
    private SimpleDateFormat format;
    private int maxFractionDigits;
    private int minFractionDigits;
    private String separator;

    private long cachedSecond = Long.MIN_VALUE;
    private String cachedText;

    /**
     * @param pattern the SimpleDateFormat pattern for the time up to the seconds
     * @param maxFractionDigits digits of the second's fraction shown at most; 0 shows none
     * @param minFractionDigits digits shown at least; trailing zeros beyond them are dropped
     * @param separator put between the pattern part and the fraction
     */
    public FastTimeFormat(String pattern, int maxFractionDigits, int minFractionDigits, String separator) {
        format = new SimpleDateFormat(pattern);
        this.maxFractionDigits = maxFractionDigits;
        this.minFractionDigits = minFractionDigits;
        this.separator = separator;
    }

    /**
     * The current time.
     */
    public String getFastTime() {
        long millis = System.currentTimeMillis();
        long second = millis / 1000L;
        if (second != cachedSecond) {
            cachedText = format.format(new Date(second * 1000L));
            cachedSecond = second;
        }
        if (maxFractionDigits <= 0)
            return cachedText;
        // the milliseconds as three digits, cut to the digits wanted
        String fraction = Long.toString(1000 + millis % 1000L).substring(1);
        while (fraction.length() < maxFractionDigits)
            fraction += "0";
        fraction = fraction.substring(0, maxFractionDigits);
        int length = fraction.length();
        while (length > minFractionDigits && fraction.charAt(length - 1) == '0')
            length--;
        return length > 0 ? cachedText + separator + fraction.substring(0, length) : cachedText;
    }
}
