package com.ixmevik.mdg.push;

import com.ixmevik.mdg.MDGRequest;
import com.ixmevik.util.Base64;
import com.ixmevik.util.MutableInteger;

/**
 * Class to handle a PUSH request.
 */
class PushRequest extends MDGRequest {

    // Next push Request ID
    private static MutableInteger counter = new MutableInteger();



    /** Creates a new instance of PushRequest. */
    protected PushRequest(String path) {
        // Shares the static counter with getNewId, so constructor IDs and getNewId IDs come from
        // one sequence and each call uses up a value.
        super(path);
        setParam("PUSH_RID", Base64.intToBase64(counter.increment().getValue()));
    }

    /**
     * Returns the next PUSH RID.
     *
     * @return the next PUSH RID
     */
    protected static String getNewId() {
        return Base64.intToBase64(counter.increment().getValue());
    }

}
