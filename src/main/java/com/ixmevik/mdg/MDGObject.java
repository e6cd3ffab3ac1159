package com.ixmevik.mdg;

import com.ixmevik.cache.Cache;
import com.ixmevik.csv.CSVObject;
import com.ixmevik.csv.CsvLine;
import com.ixmevik.csv.Traits;
import com.ixmevik.exceptions.NestedException;
import com.ixmevik.net.NetException;
import com.ixmevik.util.NonBlockingFactory;
import com.ixmevik.util.Producer;
import com.ixmevik.util.Request;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An object of the MDG, e.g. a quote or a list of notations, as the server answered a request.
 * Row 0 holds the object-level attributes; a list object has list rows 1..n-1 that share
 * their own attribute set. Values are read raw, typed (with the DEFAULT_&lt;TYPE&gt;_VALUE
 * fallbacks of the config for missing ones) or formatted by the session's format definitions.
 * <p>
 * Objects are got by {@link #getInstance(MDGSession, String, int)} and
 * {@link #getArray(MDGSession, String[], int)}, which never throw: a failure gives an object
 * with a status other than 0 (-2 network failure, see getNetException; -1 undecodable answer;
 * positive codes come from the server).
 */
public class MDGObject implements MDGConstants {

	private static final int DECODE_ERROR = -1;
	private static final int NET_ERROR = -2;

	private MDGSession session;
	private MDGRequest request;
	private String uri;
	private int statusCode;
	private String statusMessage = "";
	private long expires;
	private String version;
	private NestedException netException;
	/** Attribute names of row 0 [0] and of the list rows [1], in answer order. */
	private String[][] names = { new String[0], new String[0] };
	/** MDGAttributeDefinitions by name, of row 0 [0] and of the list rows [1]. */
	private Hashtable[] definitions = { new Hashtable(), new Hashtable() };
	private String[][] rows = new String[0][];
	/** Embedded quote (type 7) per row. */
	private MDGObject[] quotes;
	/** Length of the answer in bytes. */
	private int size;

	protected MDGObject(MDGSession session, MDGRequest request, String uri) {
		this.session = session;
		this.request = request;
		this.uri = uri;
	}

	// ---------------------------------------------------------------- fetching

	/**
	 * Gets the object in the session's DEFAULT_CACHE_MODE.
	 */
	public static MDGObject getInstance(MDGSession s, String request) {
		return getInstance(s, request, s.getDefaultCacheMode());
	}

	/**
	 * @param request e.g. "general/quote?ID_NOTATION=20735" or "/general/quote.csv?.."
	 * @param cacheMode one of the cache modes of MDGSession
	 */
	public static MDGObject getInstance(MDGSession s, String request, int cacheMode) {
		return getArray(s, new String[] { request }, cacheMode)[0];
	}

	/**
	 * Gets one object per request, in request order, fetched in parallel. With
	 * COLLECT_DUPLICATES equal requests are fetched once and share the object. Objects without
	 * an answer within REQUEST_TIMEOUT * (1 + REQUEST_TIMEOUT_FACTOR * (n - 1)) ms get status -2.
	 */
	public static MDGObject[] getArray(MDGSession s, String[] requests, int cacheMode) {
		MDGObject[] array = new MDGObject[requests.length];
		MDGRequest[] reqs = new MDGRequest[requests.length];
		PostProcessor[] targets = new PostProcessor[requests.length];
		for (int i = 0; i < requests.length; i++) {
			reqs[i] = request(s.getConfig(), requests[i]);
			targets[i] = new PostProcessorInArray(array, i);
		}
		long timeout = fetch(s, reqs, targets, cacheMode);
		// a copy, as late answers still go into array
		MDGObject[] result = new MDGObject[requests.length];
		for (int i = 0; i < requests.length; i++) {
			result[i] = array[i] != null ? array[i]
					: error(s, reqs[i], new NetException("No answer within " + timeout + " ms"));
		}
		return result;
	}

	/**
	 * Builds the MDGRequest of a request string. Unless DONT_TOUCH_REQUESTS is set, the
	 * parameters LANG (DEFAULT_LANG), VERSION (DEFAULT_VERSION), BLOCKSIZE (DEFAULT_BLOCKSIZE,
	 * for names ending in "_list") and those of DEFAULT_URL_PARAMS are added where missing.
	 */
	protected static MDGRequest request(MDGConfig cfg, String text) {
		MDGRequest r = new MDGRequest(text);
		if (!cfg.booleanValue("DONT_TOUCH_REQUESTS")) {
			defaultParam(r, "LANG", cfg.getProperty("DEFAULT_LANG"));
			defaultParam(r, "VERSION", cfg.getProperty("DEFAULT_VERSION"));
			if (r.getName() != null && r.getName().endsWith("_list"))
				defaultParam(r, "BLOCKSIZE", cfg.getProperty("DEFAULT_BLOCKSIZE"));
			Request params = (Request) cfg.getValue("DEFAULT_URL_PARAMS");
			for (Enumeration e = params != null ? params.getParamNames() : null; e != null && e.hasMoreElements();) {
				String name = (String) e.nextElement();
				defaultParam(r, name, params.getParam(name));
			}
		}
		return r;
	}

	private static void defaultParam(Request r, String name, String value) {
		if (value != null && !r.hasParam(name))
			r.setParam(name, value);
	}

	/**
	 * Gets the objects of the requests and hands each to its target: from the cache (in
	 * DEFAULT_REQUEST mode), else fetched on the worker threads and in this thread. Returns
	 * after all are handed over, or after the timeout.
	 *
	 * @return the timeout in ms
	 */
	private static long fetch(MDGSession s, MDGRequest[] reqs, PostProcessor[] targets, int cacheMode) {
		MDGConfig cfg = s.getConfig();
		long timeout = 0;
		for (int i = 0; i < reqs.length; i++)
			timeout = Math.max(timeout, timeout(cfg, reqs[i]));
		timeout = (long) (timeout * (1 + ((Double) cfg.getValue("REQUEST_TIMEOUT_FACTOR")).doubleValue() * (reqs.length - 1)));
		if (s.isClosed()) {
			for (int i = 0; i < reqs.length; i++)
				targets[i].postProcess(error(s, reqs[i], new NetException("Session closed")));
			return timeout;
		}
		Cache cache = s.getMDGObjectCache();
		StatsModule stats = (StatsModule) s.getModules().getModule(STATS_MODULE_NAME);
		boolean collect = cfg.booleanValue("COLLECT_DUPLICATES");
		Vector jobs = new Vector();
		Hashtable jobsByKey = new Hashtable();
		int[] pending = new int[1];
		for (int i = 0; i < reqs.length; i++) {
			synchronized (s) {
				s.nrRequests++;
			}
			if (stats != null)
				stats.count(reqs[i].getName());
			String key = reqs[i].toString();
			if (cacheMode == MDGSession.DEFAULT_REQUEST) {
				MDGObject cached = (MDGObject) cache.getItem(key);
				if (cached != null) {
					targets[i].postProcess(cached);
					continue;
				}
			}
			Fetch job = collect ? (Fetch) jobsByKey.get(key) : null;
			if (job == null) {
				job = new Fetch(s, reqs[i], cacheMode, pending);
				jobs.addElement(job);
				jobsByKey.put(key, job);
			}
			job.targets.addElement(targets[i]);
		}
		pending[0] = jobs.size();
		NonBlockingFactory workers = ((NonBlockerModule) s.getModules().getModule(NON_BLOCKING_MODULE_NAME)).getFactory();
		// all but the last on workers (or here when all are busy), the last one here
		for (int j = 0; j < jobs.size(); j++) {
			Fetch job = (Fetch) jobs.elementAt(j);
			if (j == jobs.size() - 1 || workers.create(job, job.request.toString()) != NonBlockingFactory.OK)
				job.produce();
		}
		long end = System.currentTimeMillis() + timeout;
		synchronized (pending) {
			for (long wait; pending[0] > 0 && (wait = end - System.currentTimeMillis()) > 0;) {
				try {
					pending.wait(wait);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return timeout;
	}

	/**
	 * REQUEST_TIMEOUT, or the value of the object name in REQUEST_TIMEOUT_EXCEPTIONS (e.g.
	 * general/quote_history_list=60000).
	 */
	private static int timeout(MDGConfig cfg, MDGRequest request) {
		Request exceptions = (Request) cfg.getValue("REQUEST_TIMEOUT_EXCEPTIONS");
		String t = exceptions != null ? exceptions.getParam(request.getName()) : null;
		return t != null ? Integer.parseInt(t) : cfg.intValue("REQUEST_TIMEOUT");
	}

	/**
	 * Fetches one object for its targets.
	 */
	private static class Fetch implements Producer {
		MDGSession session;
		MDGRequest request;
		int cacheMode;
		Vector targets = new Vector();
		int[] pending;

		Fetch(MDGSession session, MDGRequest request, int cacheMode, int[] pending) {
			this.session = session;
			this.request = request;
			this.cacheMode = cacheMode;
			this.pending = pending;
		}

		public void produce() {
			try {
				MDGObject o = load(session, request, cacheMode);
				for (int i = 0; i < targets.size(); i++)
					((PostProcessor) targets.elementAt(i)).postProcess(o);
			} finally {
				synchronized (pending) {
					pending[0]--;
					pending.notifyAll();
				}
			}
		}
	}

	/**
	 * Fetches an object from the server (a request longer than MAX_GET_REQUEST_LENGTH is POSTed
	 * to POST_URI with the AUTH_STICKY_PARAMS in its query), then its embedded quotes, and puts
	 * it into the cache unless the mode is BYPASS_CACHE_REQUEST. The expiry in the cache is
	 * shifted by the delta time when CACHE_ADJUST_EXPIRY_TIME is set and the delta is above
	 * DELTA_TIME_CRITICAL seconds.
	 */
	static MDGObject load(MDGSession s, MDGRequest request, int cacheMode) {
		MDGConfig cfg = s.getConfig();
		String prefix = cfg.getProperty("URI_PREFIX");
		String uri = s.appendAuth((prefix != null ? prefix : "") + request);
		MDGObject o = new MDGObject(s, request, uri);
		try {
			String target = uri;
			String body = null;
			if (uri.length() > Math.max(cfg.intValue("MAX_GET_REQUEST_LENGTH"), MAX_GET_REQUEST_LENGTH_LOWER_BOUND)) {
				if (uri.length() > cfg.intValue("MAX_NESTED_POST_REQUEST_LENGTH"))
					throw new NetException("Request too long: " + uri.length() + " characters");
				Request sent = new Request(uri);
				Request post = new Request(cfg.getProperty("POST_URI"));
				String[] sticky = cfg.getStringArray("AUTH_STICKY_PARAMS");
				for (int i = 0; sticky != null && i < sticky.length; i++) {
					if (sent.hasParam(sticky[i]))
						post.setParam(sticky[i], sent.getParam(sticky[i]));
				}
				target = post.toString();
				body = uri;
			}
			o.decode(((RequestHandlerModule) s.getModules().getModule(REQUESTHANDLER_MODULE_NAME)).fetch(target,
					body, timeout(cfg, request)));
		} catch (NetException e) {
			o.setError(e);
		}
		synchronized (s) {
			s.nrNetRequests++;
			if (!o.isValid())
				s.nrErrors++;
		}
		if (!o.isValid()) {
			if (LOGGER.isInfoEnabled())
				LOGGER.info(s.getIDString() + " " + uri + ": " + o.getStatusCode() + ":" + o.getStatusMessage());
			return o;
		}
		o.fetchQuotes(cacheMode);
		if (cacheMode != MDGSession.BYPASS_CACHE_REQUEST) {
			long expiry = o.expires;
			long delta = s._current_delta_time.longValue();
			if (cfg.booleanValue("CACHE_ADJUST_EXPIRY_TIME") && Math.abs(delta) > cfg.intValue("DELTA_TIME_CRITICAL") * 1000L)
				expiry -= delta;
			CacheModule cache = (CacheModule) s.getModules().getModule(CACHE_MODULE_NAME);
			cache.getCache().insertItem(request.toString(), o, o.size * cache.sizeFactor, expiry);
		}
		return o;
	}

	/**
	 * Fetches the embedded quotes: per row the object requested by the raw value of its first
	 * type 7 attribute.
	 */
	private void fetchQuotes(int cacheMode) {
		Vector reqs = new Vector();
		Vector targets = new Vector();
		for (int row = 0; row < rows.length; row++) {
			String[] set = names[row == 0 ? 0 : 1];
			for (int i = 0; i < set.length; i++) {
				String raw = getRawValue(row, set[i]);
				if (getDefinition(row, set[i]).getType() == 7 && raw.length() > 0) {
					reqs.addElement(request(session.getConfig(), raw));
					targets.addElement(new PostProcessorInObject(this, row));
					break;
				}
			}
		}
		if (reqs.size() == 0)
			return;
		quotes = new MDGObject[rows.length];
		MDGRequest[] r = new MDGRequest[reqs.size()];
		PostProcessor[] t = new PostProcessor[targets.size()];
		reqs.copyInto(r);
		targets.copyInto(t);
		fetch(session, r, t, cacheMode);
	}

	synchronized void setQuote(int index, MDGObject quote) {
		quotes[index] = quote;
	}

	private static MDGObject error(MDGSession s, MDGRequest request, NetException e) {
		MDGObject o = new MDGObject(s, request, s.appendAuth(request.toString()));
		o.setError(e);
		return o;
	}

	protected void setError(NetException e) {
		statusCode = NET_ERROR;
		statusMessage = e.getMessage().trim();
		netException = e;
	}

	// ---------------------------------------------------------------- decoding

	/**
	 * Reads an answer (ONV CSV): the status line STATUS_CODE;STATUS_MESSAGE;EXPIRES;VERSION;,
	 * then for status 0 the names, type ids, format groups and values of row 0, and for a list
	 * the names, type ids and format groups of the list attributes and a line per list row.
	 */
	protected void decode(byte[] body) {
		size = body.length;
		try {
			CSVObject csv = new CSVObject(body, Traits.ONV_CSV);
			String[] status = line(csv, 0);
			statusCode = Integer.parseInt(status[0]);
			statusMessage = status.length > 1 ? status[1] : "";
			expires = status.length > 2 && status[2].length() > 0 ? Long.parseLong(status[2]) : 0;
			version = status.length > 3 ? status[3] : null;
			if (statusCode != 0)
				return;
			String[][] values = new String[csv.nrLines() > 5 ? csv.nrLines() - 7 : 1][];
			attributes(csv, 1, 0);
			values[0] = line(csv, 4);
			if (csv.nrLines() > 5) {
				attributes(csv, 5, 1);
				for (int i = 1; i < values.length; i++)
					values[i] = line(csv, 7 + i);
			}
			rows = values;
		} catch (RuntimeException e) {
			statusCode = DECODE_ERROR;
			statusMessage = "Undecodable answer: " + e.getMessage();
			names = new String[][] { new String[0], new String[0] };
			definitions = new Hashtable[] { new Hashtable(), new Hashtable() };
		}
	}

	private void attributes(CSVObject csv, int first, int set) {
		String[] n = line(csv, first);
		String[] types = line(csv, first + 1);
		String[] groups = line(csv, first + 2);
		for (int i = 0; i < n.length; i++)
			definitions[set].put(n[i], new MDGAttributeDefinition(i, Integer.parseInt(types[i]),
					i < groups.length ? groups[i] : null));
		names[set] = n;
	}

	private static String[] line(CSVObject csv, int index) {
		CsvLine line = csv.lineAt(index);
		if (line == null)
			throw new IllegalArgumentException("line " + (index + 1) + " missing");
		String[] tokens = new String[line.nrTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = line.tokenAt(i).toString();
		return tokens;
	}

	// ---------------------------------------------------------------- values

	private MDGAttributeDefinition getDefinition(int row, String attr) {
		return (MDGAttributeDefinition) definitions[row == 0 ? 0 : 1].get(attr);
	}

	/**
	 * @return the value as sent ("" for an empty field), or null if the row or attribute does
	 *         not exist
	 */
	public String getRawValue(int row, String attr) {
		MDGAttributeDefinition def = row >= 0 && row < rows.length ? getDefinition(row, attr) : null;
		if (def == null)
			return null;
		return def.index < rows[row].length ? rows[row][def.index] : "";
	}

	public String getRawValue(String attr) {
		return getRawValue(0, attr);
	}

	/**
	 * The raw value as the given type, or the config's fallback (DEFAULT_&lt;TYPE&gt;_VALUE) if
	 * it is missing or not of that type.
	 */
	private Object typed(int row, String attr, int type) {
		String raw = getRawValue(row, attr);
		if (raw != null && raw.length() > 0) {
			try {
				switch (type) {
					case 2: return Integer.valueOf(raw);
					case 3: case 6: return Double.valueOf(raw);
					case 4: return new SimpleDateFormat("yyyy-MM-dd").parse(raw);
					case 5: return new SimpleDateFormat("HH:mm:ss").parse(raw);
					case 8: return Boolean.valueOf(raw);
					case 101:
						StringTokenizer st = new StringTokenizer(raw, ",");
						String[] array = new String[st.countTokens()];
						for (int i = 0; i < array.length; i++)
							array[i] = st.nextToken();
						return array;
					default: return raw;
				}
			} catch (Exception e) {
				// not of the type: the fallback applies
			}
		}
		String key = type == 1 ? "DEFAULT_STRING_VALUE" : type == 2 ? "DEFAULT_INT_VALUE"
				: type == 3 ? "DEFAULT_FLOAT_VALUE" : type == 4 ? "DEFAULT_DATE_VALUE"
				: type == 5 ? "DEFAULT_TIME_VALUE" : type == 6 ? "DEFAULT_DATETIME_VALUE"
				: type == 8 ? "DEFAULT_BOOLEAN_VALUE" : type == 9 ? "DEFAULT_ZDATE_VALUE"
				: type == 10 ? "DEFAULT_ZTIME_VALUE" : null;
		return key != null ? session.getConfig().getValue(key) : null;
	}

	/**
	 * The value typed by the attribute's type id: String, Integer, Double, Date, Double (millis
	 * of a DateTime), MDGObject (embedded quote), Boolean, String (ZDate, ZTime) or String[].
	 */
	public Object getValue(int row, String attr) {
		MDGAttributeDefinition def = getDefinition(row, attr);
		if (def == null)
			return null;
		return def.getType() == 7 ? getMDGObjectValue(row, attr) : typed(row, attr, def.getType());
	}

	public String getStringValue(int row, String attr) {
		return (String) typed(row, attr, 1);
	}

	public Integer getIntValue(int row, String attr) {
		return (Integer) typed(row, attr, 2);
	}

	public Integer getIntValue(String attr) {
		return getIntValue(0, attr);
	}

	public Double getFloatValue(int row, String attr) {
		return (Double) typed(row, attr, 3);
	}

	public Date getDateValue(int row, String attr) {
		return (Date) typed(row, attr, 4);
	}

	public Date getTimeValue(int row, String attr) {
		return (Date) typed(row, attr, 5);
	}

	/**
	 * @return millis since epoch
	 */
	public Double getDateTimeValue(int row, String attr) {
		return (Double) typed(row, attr, 6);
	}

	public Double getDateTimeValue(String attr) {
		return getDateTimeValue(0, attr);
	}

	public Boolean getBooleanValue(int row, String attr) {
		return (Boolean) typed(row, attr, 8);
	}

	/**
	 * @return the date as sent, yyyy-MM-dd
	 */
	public String getZDateValue(int row, String attr) {
		return (String) typed(row, attr, 9);
	}

	/**
	 * @return the time as sent, HH:mm:ss
	 */
	public String getZTimeValue(int row, String attr) {
		return (String) typed(row, attr, 10);
	}

	/**
	 * The elements of a comma-separated value (type 101).
	 */
	public String[] getStringArray(int row, String attr) {
		return (String[]) typed(row, attr, 101);
	}

	/**
	 * The embedded quote of the row (type 7). One that could not be fetched is given only with
	 * DEFAULT_USE_DUMMY_QUOTE_VALUE, else null.
	 */
	public synchronized MDGObject getMDGObjectValue(int row, String attr) {
		MDGObject quote = quotes != null && row >= 0 && row < quotes.length ? quotes[row] : null;
		if (quote != null && !quote.isValid() && !session.getConfig().booleanValue("DEFAULT_USE_DUMMY_QUOTE_VALUE"))
			return null;
		return quote;
	}

	/**
	 * The value formatted by the pattern of its format group (numbers with the separators of
	 * DEFAULT_LANG, or DEFAULT_DECIMAL_SEPARATOR/DEFAULT_GROUPING_SEPARATOR; DateTimes in
	 * Europe/Berlin with USE_DATE_TIMEZONE). Without a pattern it is the raw value; a missing
	 * value gives DEFAULT_FORMATTED_VALUE.
	 */
	public String getFormattedValue(int row, String attr) {
		String raw = getRawValue(row, attr);
		if (raw == null || raw.length() == 0)
			return session.getConfig().getProperty("DEFAULT_FORMATTED_VALUE");
		String pattern = getFormatPattern(row, attr);
		if (pattern != null) {
			try {
				switch (getDefinition(row, attr).getType()) {
					case 2: case 3:
						return new DecimalFormat(pattern, symbols()).format(Double.parseDouble(raw));
					case 4: case 9:
						return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd").parse(raw));
					case 5: case 10:
						return new SimpleDateFormat(pattern).format(new SimpleDateFormat("HH:mm:ss").parse(raw));
					case 6:
						SimpleDateFormat format = new SimpleDateFormat(pattern);
						if (session.getConfig().booleanValue("USE_DATE_TIMEZONE"))
							format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
						return format.format(new Date((long) Double.parseDouble(raw)));
				}
			} catch (Exception e) {
				// not formattable: the raw value is given
			}
		}
		return raw;
	}

	public String getFormattedValue(String attr) {
		return getFormattedValue(0, attr);
	}

	private DecimalFormatSymbols symbols() {
		MDGConfig cfg = session.getConfig();
		String lang = cfg.getProperty("DEFAULT_LANG");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(lang != null ? new Locale(lang) : Locale.getDefault());
		String decimal = cfg.getProperty("DEFAULT_DECIMAL_SEPARATOR");
		String grouping = cfg.getProperty("DEFAULT_GROUPING_SEPARATOR");
		if (decimal != null)
			symbols.setDecimalSeparator(decimal.charAt(0));
		if (grouping != null)
			symbols.setGroupingSeparator(grouping.charAt(0));
		return symbols;
	}

	/**
	 * The format group of the attribute in the row. A placeholder group ("XXX..." or "depends on
	 * field") takes the currency of the row (attribute CURRENCY, else that of row 0) in place of
	 * "XXX", e.g. XXX_PRICE becomes EUR_PRICE.
	 */
	public String resolveFormatGroup(int row, String attr) {
		MDGAttributeDefinition def = getDefinition(row, attr);
		String group = def != null ? def.getFormatGroup() : null;
		if (group != null && (group.startsWith("XXX") || group.equalsIgnoreCase("depends on field"))) {
			String currency = getRawValue(row, "CURRENCY");
			if (currency == null || currency.length() == 0)
				currency = getRawValue(0, "CURRENCY");
			if (currency != null && currency.length() > 0)
				return group.startsWith("XXX") ? currency + group.substring(3) : currency;
		}
		return group;
	}

	/**
	 * The type id of the attribute (of row 0, else of the list rows), 0 if there is none.
	 */
	public int resolveType(String attr) {
		MDGAttributeDefinition def = getAttributeDefinition(attr);
		return def != null ? def.getType() : 0;
	}

	/**
	 * The pattern that formats the value: that of its format group, for numbers of the
	 * sub-definition holding the value; DEFAULT_DATE_FORMAT for dates without one; else null.
	 */
	public String getFormatPattern(int row, String attr) {
		MDGAttributeDefinition def = getDefinition(row, attr);
		if (def == null)
			return null;
		FormatDefinition fd = session.getFormatContainer().getDefinition(resolveFormatGroup(row, attr));
		if (fd == null)
			return def.getType() == 4 || def.getType() == 9 ? session.getConfig().getProperty("DEFAULT_DATE_FORMAT") : null;
		if (fd.number) {
			try {
				return fd.getPattern(Double.parseDouble(getRawValue(row, attr)));
			} catch (NumberFormatException e) {
				// no number: the group's own pattern
			}
		}
		return fd.pattern;
	}

	// ---------------------------------------------------------------- object

	/**
	 * @param rowMode false for the attributes of row 0, true for those of the list rows
	 */
	public String[] getAttributeNames(boolean rowMode) {
		return names[rowMode ? 1 : 0].clone();
	}

	/**
	 * The definition of the attribute of row 0, else of the list rows, or null.
	 */
	public MDGAttributeDefinition getAttributeDefinition(String attr) {
		MDGAttributeDefinition def = getDefinition(0, attr);
		return def != null ? def : getDefinition(1, attr);
	}

	/**
	 * @return 1 + the number of list rows, 0 for an object with an error status
	 */
	public int getNumberOfRows() {
		return rows.length;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * The status code as text, e.g. OK, UNKNOWN_OBJECT or NET_ERROR.
	 */
	public String getStringStatusCode() {
		switch (statusCode) {
			case 0: return "OK";
			case 1: return "UNKNOWN_OBJECT";
			case 2: return "BAD_PARAMETER";
			case 3: return "NOT_AUTHENTICATED";
			case 4: return "LOGIN_REFUSED";
			case DECODE_ERROR: return "DECODE_ERROR";
			case NET_ERROR: return "NET_ERROR";
			default: return "STATUS_" + statusCode;
		}
	}

	public boolean isValid() {
		return statusCode == 0;
	}

	/**
	 * @return false if the object is invalid or all its values are empty
	 */
	public boolean hasData() {
		for (int row = 0; isValid() && row < rows.length; row++)
			for (int i = 0; i < rows[row].length; i++)
				if (rows[row][i].length() > 0)
					return true;
		return false;
	}

	/**
	 * @return the expiry time sent by the server (ms since epoch, server time)
	 */
	public long getExpiresTime() {
		return expires;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the object name, e.g. "general/quote"
	 */
	public String getName() {
		return request.getName();
	}

	/**
	 * @return the request URI sent, e.g. /general/quote.csv?ID_NOTATION=20735&LANG=de&VERSION=1&XID=..
	 */
	public String getURI() {
		return uri;
	}

	public MDGRequest getRequest() {
		return request;
	}

	/**
	 * @return the failure of an object with status -2: an HttpError or another NetException
	 */
	public NestedException getNetException() {
		return netException;
	}

	public String toString() {
		return "MDGObject[" + request + ", rows=" + rows.length + "]";
	}
}
