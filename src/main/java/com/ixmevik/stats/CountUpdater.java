/*
 * Turns a cumulative long field, read through StatsHandler, into the change since the previous
 * reading. Call init first so the first update measures growth from that point.
 */
package com.ixmevik.stats;

public class CountUpdater extends StateUpdater implements Updater{

    long lastCount;


    public CountUpdater(Object obj, String fieldName) throws NoSuchFieldException{

        super(obj,fieldName);
    }

    public long update(){

        long delta;

        long count = StatsHandler.getLong(field ,obj);

        // Readings of 100 and then 130 give 30.
        delta = count - lastCount;

        lastCount = count;

        return delta;
    }

    public void init(){
        lastCount =  StatsHandler.getLong(field, obj);
    }
}
