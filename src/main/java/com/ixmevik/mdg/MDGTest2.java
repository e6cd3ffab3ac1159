package com.ixmevik.mdg;

import com.ixmevik.log.Setup;

/** Manual test for the {@link MDGObject} and {@link MDGSession} classes. */
public class MDGTest2 {
    public static void main(String args[]) {
	MDGObject mdg;
	MDGConfig config = MDGConfig.getMDGConfig();
	MDGSession session = null;

	Setup.levelSetup("INFO");

	try {
	    session = MDGSession.getInstance(config, "82", "xmltest", "PASSWORD_PLACEHOLDER");
	}
	catch (MDGConfigException e) {
	    // Without a session there is nothing to look up: the message is printed and the run ends.
	    System.out.println(e.toString());
	    System.exit(1);
	}

	mdg = MDGObject.getInstance(session, "general/quote_history_list?ID_NOTATION=324977&RESOLUTION=D&RANGE=1M");
	// Every getter is passed row 1, so all four lines read the same row.
	System.out.println("OPEN_PRICE: " + mdg.getFormattedValue(1, "OPEN_PRICE"));
	System.out.println("VOLUME: " + mdg.getFormattedValue(1, "VOLUME"));
	System.out.println("VOLUME (raw):   " + mdg.getRawValue(1, "VOLUME"));
	System.out.println("VOLUME (float): " + mdg.getFloatValue(1, "VOLUME"));
    }
}
