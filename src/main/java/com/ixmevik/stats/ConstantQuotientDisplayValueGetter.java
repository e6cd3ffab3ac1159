/*
 * Divides every display value from a wrapped getter by a fixed divisor, passing the item and both
 * indices through to that getter unchanged.
 */
package com.ixmevik.stats;

/** wrapps a DisplayValueGetter and returns
    wrappedValue / divisor
 */

	public class ConstantQuotientDisplayValueGetter implements DisplayValueGetter {
		DisplayValueGetter wrappedGetter;
		double divisor;
		public ConstantQuotientDisplayValueGetter(DisplayValueGetter wrappedGetter, double divisor){
			this.wrappedGetter = wrappedGetter;
			this.divisor = divisor;
		}

		public double getDisplayValue(StatsItem item, int historyIndex, int sampleIndex){
			return wrappedGetter.getDisplayValue(item, historyIndex, sampleIndex) / divisor;
		}
	}
