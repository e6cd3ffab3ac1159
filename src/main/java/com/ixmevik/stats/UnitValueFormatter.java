/*
 * Shortens large numbers with a K, M, G or T suffix and groups the digits with the separator from
 * Global. The format symbols are rebuilt whenever that separator changes.
 */
package com.ixmevik.stats;

import com.ixmevik.util.Global;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class UnitValueFormatter implements ValueFormatter {
    private char groupingSeparator = ' ';
    private DecimalFormat zahlFormat = new DecimalFormat("#,##0");

    public String format(double value){
        String unit ="";
        double unitFactor = 1d;
        double absValue = Math.abs(value);
        // Each threshold is ten times its unit factor, so a value of up to four digits stays
        // unscaled: 9999 prints without a suffix, and 12345 becomes 12K.
        if ( absValue >= 10000d) {
            if ( absValue >= 10000000d){ // 10 million
                if ( absValue >= 10000000000d){// 10 billion
                    if ( absValue >= 10000000000000d){// 10 trillion
                        unitFactor =  1000000000000d;
                        unit = "T";
                    } else {
                        unitFactor =  1000000000d;
                        unit = "G";
                    }
                } else {
                    unitFactor =  1000000d;
                    unit = "M";
                }
            } else {
                unitFactor =  1000d;
                unit = "K";
            }
        }

        // update grouping separator
        if (this.groupingSeparator != Global.getMillSeparator ()) {
        	this.groupingSeparator = Global.getMillSeparator ();
            DecimalFormatSymbols decimalFormatSymbols = this.zahlFormat.getDecimalFormatSymbols ();
            decimalFormatSymbols.setGroupingSeparator (this.groupingSeparator);
            this.zahlFormat.setDecimalFormatSymbols (decimalFormatSymbols);
        }
        // The cast truncates toward zero, so 1999999 gives 1999K; a negative value picks its unit
        // by magnitude and keeps its sign.
        return zahlFormat.format((long)(value/unitFactor)) + unit;
    }
}
