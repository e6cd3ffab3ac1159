package com.ixmevik.net;

import com.ixmevik.util.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/**
 * HTTP/1.1 client for one host. Every request goes over its own socket
 * ("Connection: close"), so one Connection serves several threads at once. The calls block
 * until the response is read; its outcome goes to the HttpResponseHandler: the response (gzip
 * bodies unpacked by HttpResponseMessage), an HttpError for an HTTP error status, or a
 * NetException for an I/O failure or timeout.
 */
public class Connection implements HttpRequestHandler, NetConstants {

    private String host;
    private int port;
    private String virtualHost;
    private Request headers;

    /**
     * @param host the host to connect to
     * @param port its port
     * @param virtualHost the name for the Host header, or null for host
     * @param headers request header fields as parameters (name=value), e.g.
     *        Accept-Encoding=gzip; may be null
     */
    public Connection(String host, int port, String virtualHost, Request headers) {
        this.host = host;
        this.port = port;
        this.virtualHost = virtualHost;
        this.headers = headers;
    }

    /**
     * Sends the request with index 0.
     *
     * @see #sendIndexedRequest(Request, HttpResponseHandler, int, String, long, String)
     */
    public void sendRequest(Request request, HttpResponseHandler handler, String body, long timeout,
            String data) {
        sendIndexedRequest(request, handler, 0, body, timeout, data);
    }

    /**
     * Sends request as GET, or as POST of body if body is not null, and waits for the response.
     *
     * @param request the request; its string is the request URI, e.g.
     *        /general/quote.csv?ID_NOTATION=1
     * @param handler gets the response or the error
     * @param index given back to the handler
     * @param body the POST body, or null for GET
     * @param timeout the connect and read timeout in ms
     * @param data given back to the handler with errors
     */
    public void sendIndexedRequest(Request request, HttpResponseHandler handler, int index, String body,
            long timeout, String data) {
        exchange(request, handler, index, body, null, timeout, data, false);
    }

    /**
     * Sends the requests one after another, each with its index in the Vector.
     */
    public void sendRequests(Vector requests, HttpResponseHandler handler, String body, long timeout,
            String data) {
        for (int i = 0; i < requests.size(); i++) {
            sendIndexedRequest((Request) requests.elementAt(i), handler, i, body, timeout, data);
        }
    }

    /**
     * Sends a GET whose response may stay open for the connection period: the handler gets a
     * StreamController first, with which it can end the response early, then each piece of the
     * body as it arrives, then an empty response at the end.
     *
     * @param signature sent as the Signature header field unless null
     * @param period the read timeout in ms
     */
    public void get(Request request, HttpResponseHandler handler, String signature, long period,
            String data) {
        exchange(request, handler, 0, null, signature, period, data, true);
    }

    private void exchange(Request request, HttpResponseHandler handler, int index, String body,
            String signature, long timeout, String data, boolean stream) {
        Socket socket = new Socket();
        HttpResponseMessage msg;
        try {
            try {
                socket.connect(new InetSocketAddress(host, port), (int) timeout);
                socket.setSoTimeout((int) timeout);
                OutputStream out = socket.getOutputStream();
                out.write(requestHead(request, body, signature).getBytes("ISO-8859-1"));
                if (body != null) {
                    out.write(body.getBytes("ISO-8859-1"));
                }
                out.flush();
                InputStream in = socket.getInputStream();
                HttpResponseHeader header = new HttpResponseHeader(in, index);
                if (header.getStatusCode() >= 300) {
                    throw new HttpError(header.getStatusCode(), "HTTP " + header.getStatusCode() + " "
                            + header.getStatusMessage() + " for " + request);
                }
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                if (stream) {
                    handler.handleStreamController(new StreamController(in));
                }
                readBody(in, header, !stream ? received : new OutputStream() {
                    public void write(int b) throws IOException {
                        write(new byte[] { (byte) b }, 0, 1);
                    }

                    // each piece goes to the handler as it arrives (a gzip body cannot be streamed)
                    public void write(byte[] b, int off, int len) throws IOException {
                        try {
                            handler.handleResponse(new HttpResponseMessage(header,
                                    java.util.Arrays.copyOfRange(b, off, off + len)), index, Connection.this);
                        } catch (NetException e) {
                            throw new IOException(e.getMessage(), e);
                        }
                    }
                });
                msg = new HttpResponseMessage(header, received.toByteArray());
            } catch (java.net.UnknownHostException e) {
                throw new UnknownHostException("Unknown host " + host, e);
            } catch (IOException e) {
                throw new ServerIOException("Request to " + host + ":" + port + " failed", e);
            } finally {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        } catch (NetException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.getMessage());
            }
            handler.checkError(e, index, data);
            handler.handleError(e, index, data);
            return;
        }
        handler.handleResponse(msg, index, this);
    }

    private String requestHead(Request request, String body, String signature) {
        StringBuffer sb = new StringBuffer();
        sb.append(body == null ? "GET " : "POST ").append(request).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(virtualHost != null ? virtualHost : host + ":" + port).append("\r\n");
        sb.append("Connection: close\r\n");
        if (headers != null) {
            for (Enumeration e = headers.getParamNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                sb.append(name).append(": ").append(headers.getParam(name)).append("\r\n");
            }
        }
        if (signature != null) {
            sb.append("Signature: ").append(signature).append("\r\n");
        }
        if (body != null) {
            sb.append("Content-Type: text/plain; charset=ISO-8859-1\r\n");
            sb.append("Content-Length: ").append(body.length()).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }

    /**
     * Reads the body as the header gives it: chunked, Content-Length bytes, or up to the end of
     * the stream.
     */
    private static void readBody(InputStream in, HttpResponseHeader header, OutputStream out) throws IOException, NetException {
        if (header.isChunked()) {
            for (;;) {
                String size = readLine(in);
                int semicolon = size.indexOf(';');
                int n;
                try {
                    n = Integer.parseInt((semicolon < 0 ? size : size.substring(0, semicolon)).trim(), 16);
                } catch (NumberFormatException e) {
                    throw new NetException("Invalid chunk size: " + size, e);
                }
                if (n == 0) {
                    // the trailer ends with an empty line
                    while (readLine(in).length() > 0) {
                    }
                    break;
                }
                copy(in, out, n);
                readLine(in);
            }
        } else if (header.getContentLength() >= 0) {
            copy(in, out, header.getContentLength());
        } else {
            copy(in, out, Integer.MAX_VALUE);
        }
    }

    /**
     * Copies n bytes, or up to the end of the stream if n is Integer.MAX_VALUE.
     */
    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int len = in.read(buf, 0, Math.min(n, buf.length));
            if (len < 0) {
                if (n == Integer.MAX_VALUE) {
                    return;
                }
                throw new IOException("Connection closed in the response body");
            }
            out.write(buf, 0, len);
            if (n != Integer.MAX_VALUE) {
                n -= len;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0) {
                throw new IOException("Connection closed in a chunked body");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
