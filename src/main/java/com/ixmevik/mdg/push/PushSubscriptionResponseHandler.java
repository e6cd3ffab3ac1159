package com.ixmevik.mdg.push;

import com.ixmevik.net.HttpRequestHandler;
import com.ixmevik.net.HttpResponseHandler;
import com.ixmevik.net.HttpResponseMessage;
import com.ixmevik.net.StreamController;
import com.ixmevik.util.Request;

/**
 * ResponseHandler for PUSH requests.
 */
class PushSubscriptionResponseHandler
implements HttpResponseHandler, PushConstants {

    /**
     * Creates a new instance of PushSubscriptionResponseHandler that requests
     * the given resource.
     *
     * @param resource - the resource to subscribe
     * @param httpRequestHandler - the request handler to be used for connecting
     *         to the MDG
     * @param period - the push connection period
     * @throws NullPointerException if httpRequestHandler is null
     */
    public PushSubscriptionResponseHandler(
        String resource, HttpRequestHandler httpRequestHandler, long period) {
        // Delegates with a null signature, so the request is sent without one.
        this(resource, httpRequestHandler, null, period);
    }

    /**
     * Creates a new instance of PushSubscriptionResponseHandler that requests
     * the given resource with the given push signature.
     *
     * @param resource - the resource to subscribe
     * @param httpRequestHandler - the request handler to be used for connecting
     *         to the MDG
     * @param sig - the push signature, may be null
     * @param period - the push connection period
     * @throws NullPointerException if httpRequestHandler is null
     */
    public PushSubscriptionResponseHandler(String resource,
                                           HttpRequestHandler httpRequestHandler,
                                           String sig, long period) {
        if (PLOGGER.isDebugEnabled())
            PLOGGER.debug("starting RequestHandler with " + resource);
        // The subscription starts here with this handler as its callback. A null
        // httpRequestHandler throws NullPointerException at this point. No fields are set, so no
        // callback depends on construction having finished.
        httpRequestHandler.get(
            new Request(resource), this, sig, period, null);
    }



    /**
     * Does nothing.
     *
     * @param e - the {@link Exception}
     * @param index - the {@link Request}'s index
     * @param data - additional data
     */
    public void checkError(Exception e, int index, String data) {
    }

    /**
     * Handle an error from the connection by logging it at debug level.
     *
     * @param e - the {@link Exception}
     * @param index - the {@link Request}'s index
     * @param data - additional data, may be null
     */
    public void handleError(Exception e, int index, String data) {
        // The guard skips building the message string when debug logging is off.
        if (PLOGGER.isDebugEnabled()) {
            // The data suffix is added only when data is non-null, so no literal "null" is logged.
            PLOGGER.debug("received exception " + e + " with index " + index +
                (data != null ? " with " + data : ""));
        }
    }

    /**
     * Handle the HTTP response.
     *
     * @param msg - {@link HttpResponseMessage}
     * @param index - The processed {@link Request}'s index
     * @param hrh - {@link HttpRequestHandler} responsible for reception of the
     *         response
     *
     * @return always true
     */
    public boolean handleResponse(
        HttpResponseMessage msg, int index, HttpRequestHandler hrh) {
        // The message content is never read, and true is returned for every response.
        return true;
    }

    /**
     * @return Returns false
     */
    public boolean isBlockingErrorHandler() {
        return false;
    }

    /**
     * Does nothing.
     *
     * @param streamController - The streaming controller.
     */
    public void handleStreamController(StreamController streamController) {
    }

}
