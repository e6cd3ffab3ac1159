/*
 * Turns a query string into an instrument list. The query's parameters are applied to a request
 * for the NOTATION_LIST_URI from the session config. The result is fetched as one MDGObject, and
 * each row with a notation becomes an Instrument. An invalid or empty result yields an empty
 * array, never null.
 */
package com.ixmevik.mdg.tools;

import com.ixmevik.log.Log;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.util.Request;

import java.util.Vector;

public class InstrumentContainer {
    public static Instrument[] getInstrumentList(MDGSession session,
            String query) {
        Request instrumentRequest = getInstrumentRequest(session, query);
        MDGObject instrumentList = MDGObject.getInstance(session,
                instrumentRequest.toString());
        
        if (!instrumentList.hasData()) {
            if (Log.isWarnEnabled()) {
                Log.warn("Received invalid or empty instrument list for " +
                        "request " + instrumentRequest.toString());
            }
            
            return new Instrument[0];
        }
        
        int nRow = instrumentList.getNumberOfRows();
        Vector instrumentsVec = new Vector();
        
        // Starts at row 1, so row 0 never becomes an instrument. Rows with a null or empty
        // ID_NOTATION are dropped, while ID_TOOL is kept as read, even if null.
        for (int i = 1; i < nRow; i++) {
            String notation = instrumentList.getRawValue(i, "ID_NOTATION");
            
            if (notation != null && notation.length() > 0) {
                instrumentsVec.addElement(new Instrument(notation,
                        instrumentList.getRawValue(i, "ID_TOOL")));
            }
        }
        
        Instrument[] instrumentArr = new Instrument[instrumentsVec.size()];
        instrumentsVec.copyInto(instrumentArr);
        
        return instrumentArr;
    }
    
    private static Request getInstrumentRequest(MDGSession session,
            String query) {
        Request queryReq = new Request(query);
        Request instrumentReq = new Request(session.getConfig().
                getString("NOTATION_LIST_URI"));
        instrumentReq.setParams(queryReq);
        
        // BLOCKSIZE is set to "0" only when the query did not supply one, so a caller's value is
        // kept.
        if (!instrumentReq.hasParam("BLOCKSIZE")) {
            instrumentReq.setParam("BLOCKSIZE", "0");
        }
        
        return instrumentReq;
    }
}
