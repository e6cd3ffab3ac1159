/*
 * Formats display values with one DecimalFormat, built from the given pattern and reused on each
 * call.
 */
package com.ixmevik.stats;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements ValueFormatter {
    private DecimalFormat decimalFormat;
    public DecimalValueFormatter(String pattern){
        decimalFormat = new DecimalFormat(pattern);
    }

    public String format(double value){
        return decimalFormat.format(value);
    }
}
