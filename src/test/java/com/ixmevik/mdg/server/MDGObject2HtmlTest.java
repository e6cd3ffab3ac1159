package com.ixmevik.mdg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.mdg.StandIn;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of MDGObject2Html beside the servlet's use: embedded quotes only when asked for, and
 * the output files of the path constructor.
 */
public class MDGObject2HtmlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    public void embeddedQuoteOnlyWithUseQuotes() throws Exception {
        MDGSession s = StandIn.session();
        MDGObject d = MDGObject.getInstance(s, "general/descriptor?ID_NOTATION=161766");
        StringWriter w = new StringWriter();
        new MDGObject2Html(w, MDGObject2Html.FORMAT_TYPE_CONVERTED, false).MDGObjectToHtml(d);
        String page = w.toString();
        assertTrue(page, page.contains("<td>general/quote?ID_NOTATION=161766</td><td>general/quote?ID_NOTATION=161766</td>"));
        assertFalse(page, page.contains("/general/quote.csv"));
        s.close();
    }

    @Test
    public void pathConstructorWritesToTheFileOrOneFilePerObject() throws Exception {
        MDGSession s = StandIn.session();
        MDGObject d = MDGObject.getInstance(s, "general/descriptor?ID_NOTATION=161766");
        MDGObject q = MDGObject.getInstance(s, "general/quote?ID_NOTATION=20735&QUALITY=DLY");
        new MDGObject2Html(tmp.getRoot().getPath(), MDGObject2Html.FORMAT_RAW, true).MDGObjectToHtml(d);
        new MDGObject2Html(tmp.getRoot().getPath(), MDGObject2Html.FORMAT_RAW, true).MDGObjectToHtml(q);
        String page = read(new File(tmp.getRoot(), "general/descriptor/ID_NOTATION#161766_LANG#de_VERSION#1"));
        assertTrue(page, page.contains("<td>Alpha Motors AG</td>"));
        page = read(new File(tmp.getRoot(), "general/quote/ID_NOTATION#20735_LANG#de_QUALITY#DLY_VERSION#1"));
        assertTrue(page, page.contains("<td>DLY</td>"));
        // an existing file is replaced
        File f = tmp.newFile("page.html");
        Files.write(f.toPath(), "old".getBytes());
        MDGObject2Html h = new MDGObject2Html(f.getPath(), MDGObject2Html.FORMAT_RAW, true);
        h.MDGObjectToHtml(q);
        h.close();
        assertTrue(read(f).startsWith("<!DOCTYPE HTML"));
        assertEquals(2, tmp.getRoot().list().length);
        s.close();
    }
}
