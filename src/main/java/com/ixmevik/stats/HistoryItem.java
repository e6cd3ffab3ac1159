package com.ixmevik.stats;

class HistoryItem{
    protected  long interval;
    protected  long nextBoundary;
    protected  int intervalCount;
    protected  long[] buckets;
    protected  int currentIndex;
    protected  double totalMax;
    protected  double totalMin;
    protected StatsHandler handler;


    protected HistoryItem(long interval, StatsHandler handler ){
        this.interval = interval;
        this.handler = handler;

    }

    protected void init(){
        buckets   = new long[(int)handler.historyLength]; // history data

        currentIndex  = 0; // indes der höchsten Aktualität

        // setze Grenzen für erstes Intervall (incl. dem Sonderfall, daß das verlangte
        // Intervall größer als handler.lastInit ist => kein Rollover beim 1. Sample
        nextBoundary = handler.lastInit - handler.lastInit % interval + interval;

        // Example for the boundary above: lastInit 12500 and interval 5000 give 12500 - 2500 +
        // 5000 = 15000, the next multiple of interval.
        intervalCount = 0;
        totalMax = 0d;
        totalMin = Double.MAX_VALUE; //meint 'undefined'
    }

    /** Hinzufügen eines Deltas zum aktuellen bucket and detect a bucket rollover
     @return -1 if no intervall has ended,
             otherwise the total count of elapsed intervalls (starting at 1)
    */
    protected final int accumulate(long delta){

        // The delta is added before the rollover check, so it counts toward the interval that just
        // ended.
        int ret = -1;
        // get all the new bytes in
        buckets[currentIndex] += delta;

        // check for bucket rollover
        if (System.currentTimeMillis () >= nextBoundary){
            // The boundary moves by only one interval per call, so after a long gap each later
            // call rolls over one more bucket.
            nextBoundary += interval;
            currentIndex++;
            if (currentIndex == handler.historyLength) {
                currentIndex = 0;
            }
            // The new current bucket held the oldest sample of the ring and is cleared for reuse.
            buckets[currentIndex] = 0;
            ret = ++intervalCount;
        }

        return ret;
    }
}
