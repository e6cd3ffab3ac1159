package com.ixmevik.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The header of an HTTP/1.1 response: the status line and the header fields, read from the
 * stream up to and including the empty line that ends them.
 */
public class HttpResponseHeader {

    /** The header length in bytes, including the empty line. */
    public int length;

    private final int id;

    private int statusCode;

    private String statusMessage;

    private int contentLength = -1;

    /** Field values by lower-case field name. */
    private final Hashtable fields = new Hashtable();

    /**
     * Reads a response header. The stream is left at the first byte of the body.
     *
     * @param in the stream of the response
     * @param id the ID of the response, e.g. the number of its request
     * @throws NetException if the stream ends first, or the status code, a field or the
     *         Content-Length is invalid;
     *         a {@link ServerIOException} if reading fails
     */
    public HttpResponseHeader(InputStream in, int id) throws NetException {
        this.id = id;
        String statusLine = readLine(in);
        if (statusLine == null) {
            throw new NetException("Connection closed before the response");
        }
        int sp1 = statusLine.indexOf(' ');
        int sp2 = statusLine.indexOf(' ', sp1 + 1);
        try {
            statusCode = Integer.parseInt(statusLine.substring(sp1 + 1, sp2 < 0 ? statusLine.length() : sp2));
        } catch (NumberFormatException e) {
            throw new NetException("Invalid HTTP status line: " + statusLine, e);
        }
        statusMessage = sp2 < 0 ? "" : statusLine.substring(sp2 + 1);
        for (;;) {
            String line = readLine(in);
            if (line == null) {
                throw new NetException("Connection closed in the response header");
            }
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new NetException("Invalid HTTP header field: " + line);
            }
            fields.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        String cl = getField("Content-Length");
        if (cl != null) {
            try {
                contentLength = Integer.parseInt(cl);
            } catch (NumberFormatException e) {
                throw new NetException("Invalid Content-Length: " + cl, e);
            }
        }
    }

    /**
     * Reads one line ending with LF (a CR before it is dropped) and counts it in length.
     *
     * @return the line, or null if the stream ends before a line ends
     */
    private String readLine(InputStream in) throws NetException {
        StringBuffer sb = new StringBuffer();
        try {
            for (;;) {
                int c = in.read();
                if (c < 0) {
                    return null;
                }
                length++;
                if (c == '\n') {
                    break;
                }
                sb.append((char) c);
            }
        } catch (IOException e) {
            throw new ServerIOException("Cannot read the response header", e);
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    public int getID() {
        return id;
    }

    /**
     * @return the status code, e.g. 200
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the reason phrase of the status line, e.g. "OK"
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @return the value of the field, or null if the header has none
     */
    private String getField(String name) {
        return (String) fields.get(name.toLowerCase());
    }

    /**
     * @return the Content-Length, or -1 if the header has none
     */
    public int getContentLength() {
        return contentLength;
    }

    /**
     * @return 1 if the body is gzip-compressed, else 0
     */
    public int getContentEncoding() {
        String v = getField("Content-Encoding");
        return v != null && v.equalsIgnoreCase("gzip") ? 1 : 0;
    }

    /**
     * @return true if the body is sent in chunks (Transfer-Encoding: chunked)
     */
    public boolean isChunked() {
        String v = getField("Transfer-Encoding");
        return v != null && v.toLowerCase().endsWith("chunked");
    }
}
