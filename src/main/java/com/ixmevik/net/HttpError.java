package com.ixmevik.net;

/**
 * The server answered with an HTTP error status.
 */
public class HttpError extends NetException {

    private static final long serialVersionUID = 1L;

    private final int httpErrorCode;

    /**
     * @param httpErrorCode the HTTP status code, e.g. 404
     * @param message the text of the error
     */
    public HttpError(int httpErrorCode, String message) {
        super(message);
        this.httpErrorCode = httpErrorCode;
    }

    /**
     * @return the HTTP status code; 4xx codes are errors of the request, others of the server.
     */
    public int getHttpErrorCode() {
        return httpErrorCode;
    }
}
