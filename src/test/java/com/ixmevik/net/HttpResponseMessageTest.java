/*
 * Tests HttpResponseHeader, which parses a status line and header fields from a stream, and
 * HttpResponseMessage, which pairs such a header with body bytes the caller read and unpacks a
 * gzip body. The header is expected to consume exactly its own bytes, so the body and any
 * following response stay in the stream for the caller. Malformed header text must raise a
 * NetException that is not a ServerIOException. A failing stream and an undecodable gzip body must
 * raise ServerIOException.
 */
package com.ixmevik.net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class HttpResponseMessageTest {

    private static byte[] bytes(String s) throws IOException {
        return s.getBytes("ISO-8859-1");
    }

    private static HttpResponseHeader header(String text) throws Exception {
        return new HttpResponseHeader(new ByteArrayInputStream(bytes(text)), 7);
    }

    @Test
    public void gzipResponseIsParsedAndUnpacked() throws Exception {
        String csv = "0;OK;1700000000000;1;\nNAME;\n1;\n;\nx;\n";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(bytes(csv));
        gz.close();
        String head = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Encoding: gzip\r\n"
                + "Content-Length: " + zipped.size() + "\r\n\r\n";
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write(bytes(head));
        zipped.writeTo(response);
        // A second status line after the body acts as the next response on the same connection,
        // and the final read checks that header and body reads left it untouched.
        response.write(bytes("HTTP/1.1 200 OK\r\n"));
        InputStream in = new ByteArrayInputStream(response.toByteArray());

        HttpResponseHeader hdr = new HttpResponseHeader(in, 1);
        assertEquals(200, hdr.getStatusCode());
        // ISO-8859-1 maps each char to one byte, so the header length through the blank line
        // equals head.length().
        assertEquals(head.length(), hdr.length);
        byte[] body = new byte[hdr.getContentLength()];
        assertEquals(body.length, in.read(body));
        HttpResponseMessage msg = new HttpResponseMessage(hdr, body);
        assertEquals(csv, new String(msg.getBody(), "ISO-8859-1"));
        assertTrue(msg.gzipped);
        // totalLength counts the header plus the compressed body size, not the unpacked size.
        assertEquals(head.length() + zipped.size(), msg.totalLength);
        assertEquals("the next response is left in the stream", 'H', in.read());
    }

    @Test
    public void headerRules() throws Exception {
        // Bare \n line ends are accepted, and chunked is found even after gzip in
        // Transfer-Encoding. Without Content-Length the length is -1, and with no Content-Encoding
        // the encoding code is 0.
        HttpResponseHeader h = header("HTTP/1.1 404 Not Found\nTransfer-Encoding: gzip, chunked\n\n");
        assertEquals(404, h.getStatusCode());
        assertEquals("Not Found", h.getStatusMessage());
        assertTrue(h.isChunked());
        assertEquals(-1, h.getContentLength());
        assertEquals(0, h.getContentEncoding());
        byte[] plain = bytes("abc");
        // With no content encoding the same array comes back as the body, not a copy.
        assertSame(plain, new HttpResponseMessage(h, plain).getBody());

        // The cases are an empty stream, headers with no ending blank line, a non-numeric status
        // code, a field line with no colon and a non-numeric Content-Length.
        String[] bad = { "", "HTTP/1.1 200 OK\r\nServer: x\r\n", "HTTP/1.1 2x0 OK\r\n\r\n",
                "HTTP/1.1 200 OK\r\nno field\r\n\r\n",
                "HTTP/1.1 200 OK\r\nContent-Length: many\r\n\r\n" };
        for (int i = 0; i < bad.length; i++) {
            try {
                header(bad[i]);
                fail(bad[i]);
            } catch (NetException expected) {
                assertFalse(expected instanceof ServerIOException);
            }
        }
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("reset");
            }
        };
        try {
            new HttpResponseHeader(broken, 1);
            fail();
        } catch (ServerIOException expected) {
        }
        try {
            // The header claims gzip for bytes that are not gzip data, so building the message
            // must fail.
            new HttpResponseMessage(header("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\n\r\n"), plain);
            fail();
        } catch (ServerIOException expected) {
        }
    }
}
