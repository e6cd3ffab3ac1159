package com.ixmevik.stats;

public class StatsItem {

        public HistoryItem[] historyItems;
        public String name;
        public String group;
        public String fullname;
        public String help;
        public int detailsLevel;

        /** formatter XXX don't make it public */
        public ValueFormatter formatter;
        public DisplayValueGetter displayValueGetter;

        public Updater updater;

        /** historyLength is the number of historic records per historyItem for this stats item.
         * There is one historyItem per historyIntervall. See historyItems.length */
        private long historyLength;
        /**
         * Set once in the constructor and equal to the number of history intervals.
         */
        private int historyCount; // = historyItems.length

        protected long totalValue; // sum since last init

        /**
         * Leaves historyItems and updater null, so init() or update() on such an instance throws
         * NullPointerException.
         */
        public StatsItem() {
        }

        /** Constructor for StatsItem
         *
         * @param group the group this item belongs to
         * @param abbreviation the short name of this item
         * @param help help text for this item
         * @param detailsLevel the details level of this item
         * @param formatter class to provide custom number formatting
         * @param displayValueGetter class to realize an auto incrementing stats item or a percentage as well as other derivations and aggregations
         * @param updater class to get new raw data from the source counter
         * @param sh a reference to the StatsHandler to access the handler settings like historyLength or historyIntervalls
         */
        protected StatsItem(String group, String abbreviation, String help, int detailsLevel,
                            ValueFormatter formatter, DisplayValueGetter displayValueGetter,
                            Updater updater, StatsHandler sh){

            this.group = group;
            this.name =  abbreviation;
            this.fullname = StatsHandler.getFullItemName(group, abbreviation);
            this.help = help;
            this.detailsLevel = detailsLevel;
            this.formatter = formatter;
            this.displayValueGetter = displayValueGetter;
            this.updater = updater;
            // One HistoryItem per handler interval, in the same order, so historyIndex addresses
            // both arrays.
            historyItems = new HistoryItem[sh.historyIntervalls.length];
            for (int i=0; i<sh.historyIntervalls.length; i++){
                historyItems[i] = new HistoryItem(sh.historyIntervalls[i], sh);
            }
            this.historyCount = sh.historyIntervalls.length;
            this.historyLength = sh.historyLength;
            // Must run after historyItems and historyLength are set, because it sizes the buckets
            // and takes the updater's starting count.
            init();
        }

        /** Reset this item along with all the history.
         */
        protected void init(){
            // init current count
            updater.init();

            // init history buckets
            for (int i=0; i < historyCount; i++){
                historyItems[i].init();
            }
            this.totalValue = 0;
        }

        /** Main update routine.
         * Will collect the latest raw data and pass it into all historyItems. Every
         * historyLength-1 completed intervalls of a historyItem the total max and min values
         * of that historyItem will be updated.
         */
        protected void update() {
            long delta;
            int elapsedIntervals;

            // Ermittle Deltaänderung seit letzerm Update
            delta = updater.update();
            // totalValue sums every delta since init, independent of the history buckets.
            totalValue += delta;

            // add delta to all historyItems intervalls detect bucket rollover
            for (int hi=0; hi< historyCount; hi++){

                // add delta to the current buckets
                // get all the new bytes in
                elapsedIntervals = historyItems[hi].accumulate(delta);

                // if enough intervalls of the historyItem hi have completed
                // then update its total max and min values
                if (elapsedIntervals>0 && elapsedIntervals % (historyLength-1) == 0 ) {
                    // elapsedIntervals counts from 1; with historyLength 10 the totals
                    // refresh at 9, 18, 27 and so on. historyLength must be at least 2, since 1
                    // makes this a modulo by zero and throws ArithmeticException. The results are
                    // discarded; these calls only update totalMax and totalMin.
                    getTotalMaxDisplayValue(hi);
                    getTotalMinDisplayValue(hi);
                }
            }
        }

      /** Reports the display value of this item.
       * @sampleIndex = -1 to get the absolute max in the last history
       * @sampleIndex = -2 to get the absolute min in the last history
       * @sampleIndex = -3 to get the absolut max of all histories
       * @sampleIndex = -4 to get the absolut min of all histories

       *
       * @param historyIndex index of the history intervall
       * @param sampleIndex 0 <= sampleIndex < historyLength to get a sample of the history,
       *                    negative values as listed above,
       *                    values >= historyLength are mapped to negative values
       */
        public double getDisplayValue(int historyIndex, int sampleIndex)
        {
            // With historyLength 10, sampleIndex 10 maps to -1, 11 to -2, 12 to -3, 13 to -4 and
            // 14 to -5.
            if (sampleIndex >= historyLength) sampleIndex = (int)historyLength - sampleIndex -1;
            // -5 goes to the displayValueGetter, where getValue answers any negative index with
            // totalValue; other negative values return -1.
            if (sampleIndex < 0 && sampleIndex != -5)
                switch (sampleIndex){
                    case -1: return getMaxDisplayValue(historyIndex);
                    case -2: return getMinDisplayValue(historyIndex);
                    case -3: return getTotalMaxDisplayValue(historyIndex);
                    case -4: return getTotalMinDisplayValue(historyIndex);
                    default: return -1d; // throw exception?
                }
            else return displayValueGetter.getDisplayValue(this, historyIndex, sampleIndex);
        }

      /** get the maximum display value of the current history
       * @param historyIndex index of the history intervall
       */
       public final double getMaxDisplayValue(int historyIndex){
           double d, max=0d;

           // find max current and recent view
           for (int i=0; i<historyLength; i++){
               // Sample 0 is the current, still filling bucket and is included in the maximum.
               d = getDisplayValue(historyIndex, i);
               if ( d > max ) max = d;
           }
           return  max;
       }

       /** get the minimum display value of the past samples of the current history
        * @param historyIndex index of the history intervall
        */
        public final double getMinDisplayValue(int historyIndex){
            double d, min = Double.MAX_VALUE;

            // The loop below starts at 1 to skip the current bucket and stops at intervalCount so
            // unfilled buckets are not read; intervalCount 3 reads samples 1 and 2.
            int intervalCount = historyItems[historyIndex].intervalCount;
            // intervals not elapsed yet dont have any value
            for (int i=1; i<historyLength && i<intervalCount; i++){
                d = getDisplayValue(historyIndex, i);
                if ( d < min ) min = d;
            }

            return min != Double.MAX_VALUE ? min:0d; // can happen if no history was collected until now
        }

      /** Returns the overall maximum display value of this history,
       * updated with the maximum of the current history
       * @param historyIndex index of the history intervall
       */
       public final double  getTotalMaxDisplayValue(int historyIndex){
           double d;
           d = getMaxDisplayValue(historyIndex);
           // totalMax only grows, starting from 0 after init.
           if (d > historyItems[historyIndex].totalMax) historyItems[historyIndex].totalMax = d;
           return historyItems[historyIndex].totalMax;
       }

       /** get the overall minmum
       */
       public final double  getTotalMinDisplayValue(int historyIndex){
           double  d = getMinDisplayValue(historyIndex);

           // Only positive minimums are taken, so the 0 from an empty history, or a real 0 sample,
           // never lowers totalMin.
           if (d > 0 && d < historyItems[historyIndex].totalMin) historyItems[historyIndex].totalMin = d;
           // The MAX_VALUE sentinel means no minimum yet and is reported as 0.
           return historyItems[historyIndex].totalMin != Double.MAX_VALUE ? historyItems[historyIndex].totalMin:0d;
       }

       /** Format the display value with the formatter of this item */
        public String getFormattedValue(int historyIndex, int sampleIndex){
            // formatter must be non-null.
            return formatter.format(getDisplayValue(historyIndex, sampleIndex));
        }

       /** reports the stats raw value, not the DisplayValue */
        public long getValue (int historyIndex, int sampleIndex){
            // Out-of-range indices, including the negative selectors, return the total since init.
            if (sampleIndex < 0 || sampleIndex >= historyLength) return totalValue;
            else{
                HistoryItem hi = historyItems[historyIndex];
                // Adding historyLength keeps the operand non-negative; historyLength 10,
                // currentIndex 2 and sampleIndex 5 give (2 - 5 + 10) % 10 = 7.
                return hi.buckets[ (int)(hi.currentIndex - sampleIndex + historyLength)%(int)historyLength];
            }
        }

       public String toString(){
            return "StatsItem " + fullname + "@" + this.detailsLevel;
       }

}
