package com.ixmevik.mdg.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules of the menu links of HtmlConverter: sticky parameters of the assigned query go along
 * unless the new query sets them itself.
 */
public class UrlRewriterTest {
    @Test
    public void stickyParamsOfTheAssignedQueryGoAlong() {
        UrlRewriter rw = new UrlRewriter();
        rw.addStickyParam("FORMAT");
        rw.addStickyParam("DEBUG");
        assertEquals("/HTML/q?A=1", rw.getHref("/HTML/q?A=1"));  // nothing assigned yet
        rw.assignQueryString("/HTML/q?A=1&FORMAT=raw&X=7");
        assertEquals("/HTML/p?B=2&FORMAT=raw", rw.getHref("/HTML/p?B=2"));  // DEBUG and X not copied
        assertEquals("/HTML/p?FORMAT=0", rw.getHref("/HTML/p?FORMAT=0"));  // the new value wins
        rw.removeStickyParam("FORMAT");
        assertEquals("/HTML/p?B=2", rw.getHref("/HTML/p?B=2"));
        rw.addStickyParam("X");
        UrlRewriter c = rw.copy();
        assertEquals("/HTML/p?B=2", c.getHref("/HTML/p?B=2"));  // the copy has no query
        c.assignQueryString("/HTML/q?X=7&DEBUG=1");
        assertEquals("/HTML/p?DEBUG=1&X=7", c.getHref("/HTML/p"));
    }
}
