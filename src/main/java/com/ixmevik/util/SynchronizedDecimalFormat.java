package com.ixmevik.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a separate DecimalFormat per thread, so that formatting
 * can be used from several threads at once.
 */

public class SynchronizedDecimalFormat {
	private String pattern;
	private DecimalFormatSymbols symbols;
	
	/** 
	 * Set of DecimalFormat formatting units, one per thread
	*/
	private Map formatsByThread = Collections.synchronizedMap(new WeakHashMap());

	public SynchronizedDecimalFormat(final String pattern) {
		this.pattern = pattern;
	}

	public final String format(final double number) {
		DecimalFormat df = threadFormat();
		// The symbols are applied on every call so that setDecimalFormatSymbols also reaches the
		// formats that threads have already created.
		df.setDecimalFormatSymbols(symbols);
		return df.format(number);
	}

	public final void setDecimalFormatSymbols(
		final DecimalFormatSymbols symbols) {
		this.symbols = symbols;
	}

	public final String toPattern() {
		return threadFormat().toPattern();
	}

	private DecimalFormat threadFormat() {
		// Each thread gets its own DecimalFormat, because one instance cannot be shared between
		// threads. Entries are keyed weakly by Thread, so a thread's entry goes once the thread has
		// ended and its Thread object is collected.
		DecimalFormat df = (DecimalFormat)formatsByThread.get(Thread.currentThread());
		if (df == null) { //there is no formatting unit for this thread
			if (symbols!=null) 
				df = new DecimalFormat(pattern, symbols);
			else 
				df = new DecimalFormat(pattern);
			formatsByThread.put(Thread.currentThread(), df);
		}
		return df;
	}
}
