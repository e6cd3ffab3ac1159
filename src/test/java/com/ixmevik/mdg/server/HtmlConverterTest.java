/*
 * Starts Jetty once on a free port, serving the web application's web.xml from a temporary
 * resource directory. That directory holds a copy of mdg.prop whose port points at StandIn. get
 * fetches a page under /HTML/ as ISO-8859-1 text, and the tests check it by substrings and by
 * match counts from count. After all tests, Jetty is stopped and logging reset to ERROR with a new
 * WriterAppender. The last test writes an MDGObject through MDGObject2Xml and reads the file back
 * with DOM.
 */
package com.ixmevik.mdg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.log.Logger;
import com.ixmevik.log.Setup;
import com.ixmevik.log.WriterAppender;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.StandIn;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The jobs of the servlet HtmlConverter, run in Jetty from the web application src/main/webapp
 * (its web.xml, and its mdg.prop pointed at the stand-in's port), and the XML file of MDGObject2Xml.
 */
public class HtmlConverterTest {
    /**
     * Set by start; stop and get use them.
     */
    private static Server jetty;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File root = Files.createTempDirectory("webapp").toFile();
        root.deleteOnExit();
        // Read and written as ISO-8859-1, so each byte maps to one char and only the port text
        // changes.
        String prop = new String(Files.readAllBytes(new File("src/main/webapp/mdg.prop").toPath()), "ISO-8859-1");
        // Replaces every "=8089" with StandIn's port.
        Files.write(new File(root, "mdg.prop").toPath(), prop.replace("=8089", "=" + StandIn.port()).getBytes("ISO-8859-1"));
        WebAppContext app = new WebAppContext();
        app.setResourceBase(root.getPath());
        // Relative path resolved against the working directory, which must be the project root.
        app.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        app.setContextPath("/");
        // Parent-first class loading, so the servlet runs with the test class path's classes.
        app.setParentLoaderPriority(true);
        // Port 0 lets the system pick a free port, which is read back from the first connector
        // when building base.
        jetty = new Server(0);
        jetty.setHandler(app);
        jetty.start();
        base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/HTML/";
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        // the servlet's LOG setup changed the logging of this JVM
        Setup.levelSetup("ERROR");
        Logger.getRoot().setAppender(new WriterAppender());
    }

    private static String get(String path) throws Exception {
        return new String(new URL(base + path).openStream().readAllBytes(), "ISO-8859-1");
    }

    private static int count(String regex, String s) {
        int n = 0;
        // Counts non-overlapping matches by calling find until it fails.
        for (Matcher m = Pattern.compile(regex).matcher(s); m.find(); n++);
        return n;
    }

    @Test
    public void quoteInEachFormatWithMenu() throws Exception {
        // DATETIME_PRICE: converted a Double of ms, formatted a date and time, raw the ms
        String[][] formats = {{"", "&FORMAT=0", "<td>\\d\\.\\d+E12</td>"},
            {"&FORMAT=1", "&FORMAT=formatted", "<td>\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d</td>"},
            {"&FORMAT=2", "&FORMAT=raw", "<td>\\d{13}</td>"}};
        for (String[] f : formats) {
            for (int i = 0; i < 2; i++) {
                String page = get("general/quote?ID_NOTATION=161766" + f[i]);
                assertTrue(page, page.contains("<title>HTML representation of general/quote</title>"));
                assertTrue(page, page.contains("<td>Alpha Motors AG</td>"));
                assertEquals(page, 1, count(f[2], page));
                assertTrue(page, page.contains("\">view formatted values</a>"));
            }
        }
        String page = get("general/quote?ID_NOTATION=161766&FORMAT=raw");
        // On the raw page, the expected links list their parameters in alphabetical order, with
        // &amp; between them.
        assertTrue(page, page.contains("<a href=\"/HTML/general/quote?FORMAT=0&amp;ID_NOTATION=161766\">view values</a>"));
        assertTrue(page, page.contains("<a href=\"/HTML/general/quote?DEBUG=1&amp;FORMAT=raw&amp;ID_NOTATION=161766\">1</a>"));
        page = get("general/quote?ID_NOTATION=161766&WITHOUT_MENU=1");
        assertTrue(page, page.contains("<td>Alpha Motors AG</td>"));
        // WITHOUT_MENU=1 drops every link from the page.
        assertFalse(page, page.contains("<a href"));
    }

    @Test
    public void debugAddsTheLogLinesOfTheRequest() throws Exception {
        String page = get("general/quote?ID_NOTATION=20735&DEBUG=2");
        // DEBUG=2 adds the request's log lines. DEBUG=0, or FORMAT alone, adds no span element.
        assertTrue(page, page.contains("<code>DEBUG#net "));
        assertTrue(page, page.contains(" content:0;OK;"));
        assertTrue(page, page.contains("<td>Demo Index 30</td>"));
        assertFalse(get("general/quote?ID_NOTATION=20735&DEBUG=0").contains("<span"));
        assertFalse(get("general/quote?ID_NOTATION=20735&FORMAT=1").contains("<span"));
    }

    @Test
    public void helpPageAndErrorStatus() throws Exception {
        // A request without parameters, or with help, answers the help page.
        assertTrue(get("general/quote").startsWith("<pre>HELP: "));
        assertTrue(get("general/quote?help").startsWith("<pre>HELP: "));
        String page = get("general/nothing?ID_NOTATION=161766");
        assertTrue(page, page.contains("<b>Status:</b>unknown object general/nothing"));
        assertTrue(page, page.contains("1:unknown object general/nothing</body>"));
        // An unknown object shows its status text but no data table.
        assertFalse(page, page.contains("<table border=\"1\">"));
    }

    @Test
    public void listRowsAndEmbeddedQuote() throws Exception {
        String page = get("general/quote_history_list?ID_NOTATION=161766&RESOLUTION=D&RANGE=1M&FORMAT=raw");
        Matcher rows = Pattern.compile("<b>Rows:</b>(\\d+)<").matcher(page);
        assertTrue(page, rows.find());
        assertTrue(page, Integer.parseInt(rows.group(1)) > 10);
        // The Rows figure is one more than the number of dated rows matched, for example Rows:22
        // with 21 dated rows.
        assertEquals(page, Integer.parseInt(rows.group(1)) - 1, count("<tr>\\s+<td>\\d{4}-\\d\\d-\\d\\d</td>", page));
        assertTrue(page, page.contains("<td>DATE</td><td>OPEN_PRICE</td>"));
        // converted: the QUOTE cell holds the quote's own tables, a string array is joined by ','
        page = get("general/descriptor?ID_NOTATION=161766");
        // A string array is joined with commas into one cell.
        assertTrue(page, page.contains("<td>710000,XD0007100005,ALM</td>"));
        assertTrue(page, page.contains("<td>  <table border=\"0\"><tr><td nowrap><b>Request:</b>/general/quote.csv?ID_NOTATION=161766"));
        // raw: the QUOTE cell holds the quote's request
        page = get("general/descriptor?ID_NOTATION=161766&FORMAT=raw");
        // In raw mode the quote's request appears twice as plain text, and no csv path of it
        // appears.
        assertEquals(page, 2, count("<td>general/quote\\?ID_NOTATION=161766</td>", page));
        assertFalse(page, page.contains("/general/quote.csv"));
    }

    @Test
    public void markupInValuesIsEscaped() throws Exception {
        // the stand-in answers QUALITY as sent: <b>&
        String page = get("general/quote?ID_NOTATION=161766&QUALITY=%3Cb%3E%26&DEBUG=2");
        assertTrue(page, page.contains("<td>&lt;b&gt;&amp;</td>"));
        // the log line of the answer shows it escaped too
        assertFalse(page, page.contains("<b>&"));
    }

    @Test
    public void xmlFileReadsBackItsValues() throws Exception {
        MDGObject quote = MDGObject.getInstance(StandIn.session(), "general/quote?ID_NOTATION=161766&QUALITY=%C3%A4%3Cb%3E%26");
        File file = File.createTempFile("quote", ".xml");
        file.deleteOnExit();
        MDGObject2Xml xml = new MDGObject2Xml(file.getPath());
        xml.MDGObjectToXml(quote);
        xml.close();
        Element quality = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
            .getElementsByTagName("QUALITY").item(0);
        assertEquals("\u00e4<b>&", quality.getTextContent());
        assertEquals("\u00e4<b>&", quality.getAttribute("rval"));
    }
}
