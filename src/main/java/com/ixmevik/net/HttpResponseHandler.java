package com.ixmevik.net;

/**
 * Receives the outcome of a request sent through a {@link RequestHandler} or
 * {@link HttpRequestHandler}.
 */
public interface HttpResponseHandler {

    /**
     * Called with an error before the request handler decides how to go on, e.g. whether to
     * retry.
     *
     * @param e the error
     * @param index the index of the request
     * @param data additional data, may be null
     */
    void checkError(Exception e, int index, String data);

    /**
     * Called with an error that ends the request.
     *
     * @param e the error
     * @param index the index of the request
     * @param data additional data, may be null
     */
    void handleError(Exception e, int index, String data);

    /**
     * Called with a response.
     *
     * @param msg the response
     * @param index the index of the request
     * @param hrh the request handler that received the response
     * @return true if the response was handled
     */
    boolean handleResponse(HttpResponseMessage msg, int index, HttpRequestHandler hrh);

    /**
     * @return true if errors must be handled before the request handler goes on
     */
    boolean isBlockingErrorHandler();

    /**
     * Gets the controller of a response that stays open (push streaming), so that the handler
     * can close it.
     *
     * @param streamController the controller of the open response
     */
    void handleStreamController(StreamController streamController);
}
