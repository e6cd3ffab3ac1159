package com.ixmevik.mdg.server;

import com.ixmevik.log.PerThreadAppender;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGObject;
import com.ixmevik.mdg.MDGSession;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple MDG request parser and formatter
 * for HTML output. It is implemented as a servlet.
 * Use HttpServletRequest.getPathInfo() to find the MDG request <br>
 * Web application configuration file (web.xml) should look like this:
 * <pre>
 * &lt;web-app&gt;
 * &nbsp;&lt;servlet&gt;
 * &nbsp;&nbsp;&lt;servlet-name&gt;HTML&lt;/servlet-name&gt;
 * &nbsp;&nbsp;&lt;servlet-class&gt; com.ixmevik.mdg.server.HtmlConverter &lt;/servlet-class&gt;
 * &nbsp;&lt;/servlet&gt;
 * &nbsp;&lt;servlet-mapping&gt;
 * &nbsp;&nbsp;&lt;servlet-name&gt; HTML&lt;/servlet-name&gt;
 * &nbsp;&nbsp;&lt;url-pattern&gt;/HTML/*&lt;/url-pattern&gt;
 * &nbsp;&lt;/servlet-mapping&gt;
 * &lt;/web-app&gt;
 * </pre>
 * 
 */
public class HtmlConverter extends HttpServlet {
	private static MDGSession session;

/**
 * Executes the request and sends a result back to the
 * response writer associated with the request.
 * Servlet request parameter FORMAT defines the output
 * formatting. Meaningful values are: <br>
 * 	0 -- View values converted to their attribute types. <br>
 *  1 -- View values formatted according to attribute formatting rules. <br>
 *  2 -- View raw values. <br>
 * Servlet request parameter DEBUG defines the debug level.
 * Meaningful values are: <br>
 * 	0 -- no debug <br>
 *  1 -- low debug level <br>
 *  2 -- links debug level <br>
 *  3 -- full debug level <br>
 * Valid request examples are: <br>
 * http://localhost:8080/MDG/request?RIC=LVMH.PA
 * http://localhost:8080/MDG/request?RIC=LVMH.PA&FORMAT=0
 * <br>
 *
 * @param   request  an HttpServletRequest object that contains the request the client
 * made of the servlet
 * @param   response an HttpServletResponse object that contains the response the servlet
 * sends to the client
 * @exception   ServletException if the request for the GET could not be handled
 * @exception   IOException if an input or output error is detected when the servlet handles the GET request 
 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		int format = MDGObject2Html.FORMAT_TYPE_CONVERTED;
		String formatString = request.getParameter("FORMAT");
		if (!(formatString == null || formatString.equals("0"))) {
			if (formatString.equals("1") || formatString.equalsIgnoreCase("formatted")) {
				format = MDGObject2Html.FORMAT_FORMATTED;
			} else {
				if (formatString.equals("2") || formatString.equalsIgnoreCase("raw")) {
					format = MDGObject2Html.FORMAT_RAW;
				}
			}
		}
		response.setContentType("text/html");
		if (session == null) {
			try {
				session = MDGSessionFactory.getSession(request.getRealPath(".") + "/mdg.prop");
			} catch (MDGConfigException e) {
				throw new ServletException("Could not initialize MDGSession", e);
			}
		}
		String debugParam = session.getConfig().getProperty("DEBUG_PARAM");
		if (debugParam == null)
			debugParam = "DEBUG";
		String debugString = request.getParameter(debugParam);
		if (!(debugString == null || debugString.equals("0"))) {
			int debugLevel = 0;
			if (debugString.equals("1"))
				debugLevel = HtmlAppender.LEVEL_LOW;
			else
			if (debugString.equals("2"))
				debugLevel = HtmlAppender.LEVEL_LINK;
			else
			if (debugString.equals("3"))
				debugLevel = HtmlAppender.LEVEL_FULL;
			PerThreadAppender.enable(new HtmlAppender(response.getWriter(), debugLevel, request.getContextPath()));
		}
		String requestQuery = request.getQueryString();
		if ((requestQuery == null)
			|| (requestQuery.length() == 0)
			|| (requestQuery.indexOf("help") > -1)) {
			writeHelp(out);
			PerThreadAppender.disable();
			out.close();
			return;
		}
		String requestedPath = request.getPathInfo() + "?" + request.getQueryString();
		try {
			MDGObject obj =
				MDGObject.getInstance(session,
					request.getPathInfo() + "?" + request.getQueryString());
			try {
				MDGObject2Html converter = new MDGObject2Html(out, format, true);
				converter.MDGObjectToHtml(obj);
			} catch (Exception e) {
				out.write(escapeHtml(e.toString()+"; "+e.getMessage()));
			}
			UrlRewriter rewriter = new UrlRewriter();
			if (request.getParameter("WITHOUT_MENU") == null) {
				String requestUrl = request.getContextPath() + request.getServletPath() + requestedPath;
				rewriter.addStickyParam("FORMAT");
				rewriter.addStickyParam(debugParam);
			

				out.println("<p>");
				rewriter.assignQueryString(requestUrl);
				out.println(
					"<a href=\""
						+ escapeHtml(rewriter.getHref(requestUrl + "&FORMAT=raw"))
						+ "\">view raw values</a><br>");
				out.println(
					"<a href=\""
						+ escapeHtml(rewriter.getHref(requestUrl + "&FORMAT=formatted"))
						+ "\">view formatted values</a><br>");
				out.println(
					"<a href=\"" + escapeHtml(rewriter.getHref(requestUrl + "&FORMAT=0")) + "\">view values</a><br>");
				out.println(
					"View debug output <a href=\""
						+ escapeHtml(rewriter.getHref(requestUrl + "&" + debugParam + "=0"))
						+ "\">0</a> ");
				out.println(
					"<a href=\"" + escapeHtml(rewriter.getHref(requestUrl + "&" + debugParam + "=1")) + "\">1</a>");
				out.println("</p>");
			}
		} finally {
			if (!(debugString == null || debugString.equals("0")))
				PerThreadAppender.disable();
		}
		out.flush();
		out.close();
	}

	private static String escapeHtml(Object o) {
		String v = String.valueOf(o);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private final void writeHelp(PrintWriter out) {
		out.println(
			"<pre>"
				+ "HELP: "
				+ "\nTo use this servlet, specify an MDGObject request string after the servlet context path. "
				+ "\nExample: [context path]/general/quote?ID_NOTATION=20735 "
				+ "\nAdditional parameters: "
				+ "\n  FORMAT with the following values: "
				+ "\n    1|formatted  - formatted values of attributes will be printed "
				+ "\n    2|raw          - raw values of attributes will be printed "
				+ "</pre>");
	}
}
