package com.ixmevik.mdg;

/**
 * Eintrags-Tupel, dass einen Zeitstempel (=Datum x Zeitzone) zuläßt.
 *
 */
public final class DateTime {
	/**
	 * Stored as given, with no unit or timezone conversion here.
	 */
	private long timestamp;

	private String idTimezone;

	public DateTime(long timestamp, String idTimezone) {
		this.timestamp = timestamp;
		this.idTimezone = idTimezone;
	}

	/**
	 * @return Timestamp
	 */
	public final long timestamp() {
		return timestamp;
	}

	/**
	 * @return Id der Timezone
	 */
	public final String id() {
		return idTimezone;
	}
	
	/**
	 * Liefert den Zeitstempel als Double zurück.
	 * @return double Date/Time
	 */
	public final Double datetime(){
		// Values above 2^53 lose precision. Example: 2^53+1 becomes 2^53.
		return new Double(timestamp);
	}

	public String toString() {
		return "DateTime" + timestamp() + ":" + id();
	}
}
