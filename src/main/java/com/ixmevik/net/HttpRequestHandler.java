package com.ixmevik.net;

import com.ixmevik.util.Request;

/**
 * A {@link RequestHandler} that can also keep a request going over a period, as push
 * subscriptions do.
 */
public interface HttpRequestHandler extends RequestHandler {

    /**
     * Sends a GET request; the outcome goes to the handler.
     *
     * @param request the request
     * @param handler receives the response or the error
     * @param signature the push signature, may be null
     * @param period the push connection period in ms
     * @param data additional data given back with errors, may be null
     */
    void get(Request request, HttpResponseHandler handler, String signature, long period, String data);
}
