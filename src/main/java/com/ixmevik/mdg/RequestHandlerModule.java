package com.ixmevik.mdg;

import com.ixmevik.net.Connection;
import com.ixmevik.net.HttpError;
import com.ixmevik.net.HttpRequestHandler;
import com.ixmevik.net.HttpResponseHandler;
import com.ixmevik.net.HttpResponseMessage;
import com.ixmevik.net.NetException;
import com.ixmevik.net.ServerIOException;
import com.ixmevik.net.StreamController;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.util.Request;
import com.ixmevik.util.module.ModuleException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

/**
 * Sends the object requests of a session to the host of CHOST_LIST, CPORT_LIST, VHOST_LIST and
 * PROTOCOL_LIST (the first entries): over net.Connection for protocol "http", over
 * java.net.URLConnection for "http_url" and "https_url". The login goes the same way to the
 * XID_* host (see {@link #fetch(String, String, int, String, Request, String, String, int, boolean)}).
 */
class RequestHandlerModule extends MDGModule {

	/** Value of the JMDG-Version header. */
	static final String API_VERSION = "2.2.5";

	private MDGSession session;
	private String protocol;
	private String host;
	private int port;
	private String virtualHost;
	private Request headers;
	private boolean useCaches;

	RequestHandlerModule(MDGSession session) {
		init(session);
	}

	public void init(MDGSession session) {
		this.session = session;
	}

	public void init() throws ModuleException {
		loadConfig(session.getConfig());
	}

	public void loadConfig(ValueContainer config) throws ModuleException {
		protocol = config.getStringArray("PROTOCOL_LIST")[0];
		host = config.getStringArray("CHOST_LIST")[0];
		port = config.getIntegerArray("CPORT_LIST")[0].intValue();
		String[] vhosts = config.getStringArray("VHOST_LIST");
		virtualHost = vhosts != null ? vhosts[0] : null;
		headers = headers(config, "HTTP_REQUEST_HEADER");
		useCaches = config.booleanValue("ENABLE_USE_CACHES");
		reloaded();
	}

	public void destroy() throws ModuleException {
	}

	public String getName() {
		return REQUESTHANDLER_MODULE_NAME;
	}

	/**
	 * The header fields of all requests: Accept-Encoding (CONTENT_ENCODING), JMDG-Version and the
	 * pairs of the Request-valued key.
	 */
	static Request headers(ValueContainer config, String key) {
		Request headers = new Request();
		headers.setParam("Accept-Encoding", config.getProperty("CONTENT_ENCODING"));
		headers.setParam(HTTP_HEADER_MDG_VERSION, API_VERSION);
		Request extra = (Request) config.getValue(key);
		if (extra != null)
			headers.setParams(extra);
		return headers;
	}

	/**
	 * Sends a request to the object host.
	 *
	 * @param uri the request URI, e.g. /general/quote.csv?ID_NOTATION=1&XID=..
	 * @param body the POST body, or null for GET
	 * @return the (unpacked) body of the response
	 */
	byte[] fetch(String uri, String body, int timeout) throws NetException {
		return fetch(protocol, host, port, virtualHost, headers, uri, body, timeout, useCaches);
	}

	/**
	 * Sends a request to the given host, over a new net.Connection for protocol "http".
	 */
	static byte[] fetch(String protocol, String host, int port, String virtualHost, Request headers,
			String uri, String body, int timeout, boolean useCaches) throws NetException {
		if (protocol.equals("http")) {
			Receiver receiver = new Receiver();
			// a Request of only a prefix prints as the URI itself, unparsed and unsorted
			Request request = new Request();
			request.setPrefix(uri);
			new Connection(host, port, virtualHost, headers).sendRequest(request, receiver, body, timeout, uri);
			if (receiver.error != null)
				throw receiver.error;
			return receiver.body;
		}
		if (!protocol.endsWith("_url"))
			throw new NetException("Unknown protocol " + protocol);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(protocol.substring(0,
					protocol.length() - 4), host, port, uri).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setUseCaches(useCaches);
			for (Enumeration e = headers.getParamNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				con.setRequestProperty(name, headers.getParam(name));
			}
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("ISO-8859-1"));
				out.close();
			}
			if (con.getResponseCode() >= 300)
				throw new HttpError(con.getResponseCode(), "HTTP " + con.getResponseCode() + " "
						+ con.getResponseMessage() + " for " + uri);
			InputStream in = con.getInputStream();
			if ("gzip".equalsIgnoreCase(con.getContentEncoding()))
				in = new GZIPInputStream(in);
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			throw new ServerIOException("Request to " + host + ":" + port + " failed", e);
		}
	}

	/**
	 * Keeps the outcome of one request.
	 */
	private static class Receiver implements HttpResponseHandler {
		byte[] body;
		NetException error;

		public void checkError(Exception e, int index, String data) {
		}

		public void handleError(Exception e, int index, String data) {
			error = e instanceof NetException ? (NetException) e : new NetException(data, e);
		}

		public boolean handleResponse(HttpResponseMessage msg, int index, HttpRequestHandler hrh) {
			body = msg.getBody();
			return true;
		}

		public boolean isBlockingErrorHandler() {
			return true;
		}

		public void handleStreamController(StreamController streamController) {
		}
	}
}
