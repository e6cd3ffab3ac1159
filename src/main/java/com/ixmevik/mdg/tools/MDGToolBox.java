package com.ixmevik.mdg.tools;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;

import java.util.Hashtable;

/**
 * Static helpers for MDG sessions.
 */
public class MDGToolBox {

	/**
	 * The path prefix of the tool descriptor of each tool code of DescriptorProperties: the
	 * descriptor of an instrument with tool STO is "/stocks/descriptor.csv?ID_NOTATION=..". GEN
	 * is the general descriptor, the fall-back for a tool without an entry.
	 */
	public static Hashtable ToolList = new Hashtable();

	static {
		ToolList.put(DescriptorProperties.BAS, "baskets");
		ToolList.put(DescriptorProperties.BON, "bonds");
		ToolList.put(DescriptorProperties.CER, "certificates");
		ToolList.put(DescriptorProperties.CLA, "classes");
		ToolList.put(DescriptorProperties.CLI, "clients");
		ToolList.put(DescriptorProperties.COM, "commodities");
		ToolList.put(DescriptorProperties.COU, "countries");
		ToolList.put(DescriptorProperties.CUR, "currencies");
		ToolList.put(DescriptorProperties.FTO, "future_options");
		ToolList.put(DescriptorProperties.FUN, "funds");
		ToolList.put(DescriptorProperties.FUT, "futures");
		ToolList.put(DescriptorProperties.GEN, "general");
		ToolList.put(DescriptorProperties.GRA, "grants");
		ToolList.put(DescriptorProperties.IGN, "ignored");
		ToolList.put(DescriptorProperties.INA, "inactive");
		ToolList.put(DescriptorProperties.IND, "indices");
		ToolList.put(DescriptorProperties.INT, "interest_rates");
		ToolList.put(DescriptorProperties.IPO, "ipos");
		ToolList.put(DescriptorProperties.MET, "metals");
		ToolList.put(DescriptorProperties.OPT, "options");
		ToolList.put(DescriptorProperties.POR, "portfolios");
		ToolList.put(DescriptorProperties.PRE, "precious_metals");
		ToolList.put(DescriptorProperties.STA, "statistics");
		ToolList.put(DescriptorProperties.STO, "stocks");
		ToolList.put(DescriptorProperties.UNK, "unknown");
		ToolList.put(DescriptorProperties.WAR, "warrants");
	}

	private MDGToolBox() {
	}

	/**
	 * Measures the server time minus the client time: fetches URI_SERVERTIME (attribute TIME,
	 * ms since epoch) past the cache and compares it with the middle of the request time.
	 *
	 * @return the difference in ms, or Long.MIN_VALUE if the server time cannot be had
	 */
	public static long getDeltaTime(MDGSession session) {
		long start = System.currentTimeMillis();
		MDGObject time = MDGObject.getInstance(session, session.getConfig().getProperty("URI_SERVERTIME"),
				MDGSession.BYPASS_CACHE_REQUEST);
		long end = System.currentTimeMillis();
		try {
			return (long) Double.parseDouble(time.getRawValue(0, "TIME")) - (start + end) / 2;
		} catch (RuntimeException e) {
			return Long.MIN_VALUE;
		}
	}
}
