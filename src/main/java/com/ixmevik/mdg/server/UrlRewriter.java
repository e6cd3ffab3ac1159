/*
 * Keeps a set of sticky parameter names and the last assigned query. getHref copies the value of
 * each sticky parameter from that query into a new href, so those parameters carry over from page
 * to page.
 */
package com.ixmevik.mdg.server;

import com.ixmevik.util.Request;

import java.util.Enumeration;
import java.util.Hashtable;

public class UrlRewriter {
    public final void addStickyParam(String s) {
        // Each name is stored as its own value, so the Hashtable works as a set and adding a name
        // twice keeps one entry.
        stickyParams.put(s, s);
    }

    public final boolean removeStickyParam(String s) {
        return stickyParams.remove(s) != null;
    }

    public final Enumeration getStickyParams() {
        return stickyParams.keys();
    }

    public final void assignQueryString(String s) {
        query = new Request(s);
    }

    /**
     * Builds the href for the given query string, adding the sticky parameters
     * of the assigned query that the new query does not set itself.
     */
    public final String getHref(String s) {
        Request newQuery = new Request(s);
        for (Enumeration e = stickyParams.keys(); e.hasMoreElements();) {
            String param = (String) e.nextElement();
            // For example, if "lang" is sticky and the assigned query has lang=de, then
            // getHref("page=2") returns a query with both page and lang. A lang value given in the
            // new query is kept instead.
            if (query.hasParam(param) && !newQuery.hasParam(param))
                newQuery.setParam(param, query.getParam(param));
        }
        return newQuery.toString();
    }

    public final UrlRewriter copy() {
        // Only the sticky names are copied. The copy starts with an empty query until
        // assignQueryString is called.
        UrlRewriter result = new UrlRewriter();
        for (Enumeration e = stickyParams.keys(); e.hasMoreElements();)
            result.addStickyParam((String) e.nextElement());
        return result;
    }

    private Request query = new Request("");
    private Hashtable stickyParams = new Hashtable();
}
