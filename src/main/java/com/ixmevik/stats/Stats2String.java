/*
 * Renders a StatsHandler as tab-separated text: a heading line for each group, then one line for
 * each item with its name and a formatted value for each history interval.
 */
package com.ixmevik.stats;

public class Stats2String
{
    /**
     * The private constructor keeps this class static-only.
     */
    private Stats2String(){}

    public static String StatsItem2String(StatsHandler sh, StatsItem si, int detailLevel){
       // Two tabs come before the first value, one here and one in the loop.
       String ret = si.name + "\t";

       for (int hi=0; hi<sh.historyIntervalls.length; hi++){
            // detailLevel is passed as the sample index, so 0 shows the current bucket and
            // negatives select max or min summaries.
            ret = ret +"\t"+  si.getFormattedValue(hi, detailLevel); // XXX anpassen
       }

       ret += "\n";

       return ret;
   }

    public static String StatsGroup2String(StatsHandler sh, StatsGroup sg, int detailLevel){
        String ret = sg.name + "\n";

        for (int i=0; i<sg.size(); i++){
               ret = ret + StatsItem2String(sh, (StatsItem)sg.elementAt(i), detailLevel);
        }
        return ret;
    }

    public static String Stats2String(StatsHandler sh, int detailLevel){

        String ret ="";

        for (int i=0; i<sh.statsGroups.size(); i++){
               ret = ret + StatsGroup2String(sh, (StatsGroup)sh.statsGroups.elementAt(i), detailLevel);
        }

        return ret;
    }

}
