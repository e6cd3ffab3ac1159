package com.ixmevik.mdg;

import com.ixmevik.cache.Cache;
import com.ixmevik.net.NetException;
import com.ixmevik.stats.StatsHandler;
import com.ixmevik.util.Producer;
import com.ixmevik.util.Scheduler;

import java.util.Hashtable;

/**
 * A session with the MDG: its config, the login (XID) and the modules that fetch, cache and
 * count MDGObjects. Sessions are made by the static factories, which log in with the given
 * credentials, or take the XID (AUTH_ID_NAME/AUTH_ID_VALUE) from the config. A session may be
 * used by several threads at once. Open sessions are listed in {@link #getSessions()}.
 */
public class MDGSession implements MDGConstants {

	/** Cache mode: take the object from the cache if it is there, else fetch and cache it. */
	public static final int DEFAULT_REQUEST = 0;
	/** Cache mode: fetch the object and put it into the cache. */
	public static final int READTHROUGH_CACHE_REQUEST = 1;
	/** Cache mode: fetch the object, leaving the cache alone. */
	public static final int BYPASS_CACHE_REQUEST = 2;

	private static Hashtable sessions = new Hashtable();
	private static int lastID;

	private MDGConfig config;
	private int id;
	private Scheduler scheduler;
	private MDGModules modules;
	private volatile boolean closed;
	private int defaultCacheMode;

	private MDGRequest configRequest;
	private String authName;
	private volatile String authValue;

	private volatile FormatContainer formatContainer;
	/** Counts refetches of the format container made other than by FormatProducer. */
	volatile long globalFormatContainerRefreshCounter;
	/** Server time minus client time in ms, kept up to date by DeltaTimeProducer. */
	volatile Long _current_delta_time = new Long(0);

	/** Counters read by the statistics: objects requested, fetched from the server, and failed. */
	public int nrRequests, nrNetRequests, nrErrors;

	/**
	 * Sets the session up: modules, login (with configRequest unless null), format container,
	 * and the jobs that keep the delta time, the format container and the XID fresh.
	 *
	 * @param configRequest the login request (see createMDGConfigRequest), or null to take the
	 *        XID from AUTH_ID_VALUE
	 * @param xidCallback the owner of an XID given from outside, or null; the session asks
	 *        nothing of it
	 * @throws MDGConfigException if a setting is bad or the login fails
	 */
	protected MDGSession(MDGConfig config, MDGRequest configRequest, XidCallback xidCallback)
			throws MDGConfigException {
		this.config = config;
		this.configRequest = configRequest;
		String mode = config.getProperty("DEFAULT_CACHE_MODE");
		try {
			defaultCacheMode = MDGSession.class.getField(mode).getInt(null);
		} catch (Exception e) {
			throw new MDGConfigException("Bad DEFAULT_CACHE_MODE " + mode, e);
		}
		synchronized (MDGSession.class) {
			id = ++lastID;
		}
		scheduler = new Scheduler(1000L, 1, 4);
		authName = config.getProperty("AUTH_ID_NAME");
		if (authName == null)
			authName = AUTH_NAME_XID;
		authValue = config.getProperty("AUTH_ID_VALUE");
		if (configRequest != null)
			login();
		modules = new MDGModules(this);
		modules.init();
		if (getMDGObjectCache() == null) {
			close();
			throw new MDGConfigException("Cannot create cache " + config.getProperty("CACHE_IMPLEMENTATION"));
		}
		formatContainer = new FormatContainer(this, null);
		FormatProducer formatProducer = new FormatProducer(this);
		scheduler.addJob(formatProducer, formatContainer.getExpiresTime() < System.currentTimeMillis()
				? System.currentTimeMillis() + 3600000L : formatContainer.getExpiresTime() + 5000L);
		scheduler.addJob(new DeltaTimeProducer(this), System.currentTimeMillis());
		sessions.put(getIDString(), this);
		if (LOGGER.isInfoEnabled())
			LOGGER.info(getIDString() + " opened");
	}

	/**
	 * Sends the login request and takes XID and XID_EXPIRES from the answer. With
	 * XID_AUTO_REFRESH the login is repeated when 90% of the XID's lifetime is over.
	 */
	private void login() throws MDGConfigException {
		MDGObject answer = new MDGObject(this, configRequest, configRequest.toString());
		try {
			answer.decode(RequestHandlerModule.fetch(config.getProperty("XID_PROTOCOL"),
					config.getProperty("XID_HOST"), config.intValue("XID_PORT"),
					config.getProperty("XID_VIRTUAL_HOST"), RequestHandlerModule.headers(config,
							"XID_HTTP_REQUEST_HEADER"), configRequest.toString(), null,
					config.intValue("XID_REQ_TIMEOUT"), config.booleanValue("ENABLE_USE_CACHES")));
		} catch (NetException e) {
			throw new MDGConfigException("Login request failed", e);
		}
		if (!answer.isValid())
			throw new MDGConfigException("Login failed: " + answer.getStatusCode() + ":" + answer.getStatusMessage());
		authValue = answer.getRawValue(0, AUTH_NAME_XID);
		Integer expires = answer.getIntValue(0, "XID_EXPIRES");
		long authExpires = expires != null ? expires.longValue() * 1000 : 0;
		if (LOGGER.isInfoEnabled())
			LOGGER.info(getIDString() + " logged in, XID expires " + new java.util.Date(authExpires));
		long now = System.currentTimeMillis();
		if (authExpires > now && config.booleanValue("XID_AUTO_REFRESH")) {
			scheduler.addJob(new Producer() {
				public void produce() {
					if (closed)
						return;
					try {
						login();
					} catch (MDGConfigException e) {
						if (LOGGER.isErrorEnabled())
							LOGGER.error(getIDString() + " XID refresh failed", e);
						scheduler.addJob(this, System.currentTimeMillis() + 60000L);
					}
				}
			}, now + (authExpires - now) * 9 / 10);
		}
	}

	/**
	 * The login request to XID_URI, with VERSION=CONFIG_VERSION; the caller adds the
	 * credentials, e.g. ID_APPLICATION, LOGIN_CUSTOMER and PASSWORD.
	 */
	public static MDGRequest createMDGConfigRequest(MDGConfig cfg) {
		MDGRequest request = new MDGRequest(cfg.getProperty("XID_URI"));
		request.setParam("VERSION", cfg.getProperty("CONFIG_VERSION"));
		return request;
	}

	protected static MDGRequest loginRequest(MDGConfig cfg, String idApplication, String loginName,
			String login, String password) {
		MDGRequest request = createMDGConfigRequest(cfg);
		request.setParam(AUTH_ID_APPLICATION, idApplication);
		request.setEncodedParam(loginName, login);
		if (password != null)
			request.setEncodedParam("PASSWORD", password);
		return request;
	}

	/**
	 * Logs in as customer (LOGIN_CUSTOMER).
	 */
	public static MDGSession getInstance(MDGConfig cfg, String idApplication, String login, String password)
			throws MDGConfigException {
		return new MDGSession(cfg, loginRequest(cfg, idApplication, AUTH_LOGIN_CUSTOMER, login, password), null);
	}

	/**
	 * Takes the XID from AUTH_ID_NAME/AUTH_ID_VALUE when set or NO_XID_REQUEST is true; else
	 * logs in with APP_IDENTIFIER, LOGIN and PASSWORD when LOGIN is set, as TYPE_APP_IDENTIFIER
	 * (default ID_APPLICATION) and TYPE_LOGIN (default LOGIN_CUSTOMER).
	 */
	public static MDGSession getInstance(MDGConfig cfg) throws MDGConfigException {
		if (cfg.getProperty("AUTH_ID_VALUE") == null && !cfg.booleanValue("NO_XID_REQUEST")
				&& cfg.getProperty("LOGIN") != null) {
			MDGRequest request = createMDGConfigRequest(cfg);
			String appType = cfg.getProperty("TYPE_APP_IDENTIFIER");
			String loginType = cfg.getProperty("TYPE_LOGIN");
			request.setParam(appType != null ? appType : AUTH_ID_APPLICATION, cfg.getProperty("APP_IDENTIFIER"));
			request.setEncodedParam(loginType != null ? loginType : AUTH_LOGIN_CUSTOMER, cfg.getProperty("LOGIN"));
			request.setEncodedParam("PASSWORD", cfg.getProperty("PASSWORD"));
			return new MDGSession(cfg, request, null);
		}
		return new MDGSession(cfg, null, null);
	}

	public static MDGSession getUserInstanceByLogin(MDGConfig cfg, String idApplication, String login,
			String password) throws MDGConfigException {
		return new MDGSession(cfg, loginRequest(cfg, idApplication, AUTH_LOGIN_USER, login, password), null);
	}

	public static MDGSession getUserInstanceByEmail(MDGConfig cfg, String idApplication, String email,
			String password) throws MDGConfigException {
		return new MDGSession(cfg, loginRequest(cfg, idApplication, "EMAIL", email, password), null);
	}

	public static MDGSession getUserInstanceByCustomerIdentifier(MDGConfig cfg, String idApplication,
			String customerIdentifier, String password) throws MDGConfigException {
		return new MDGSession(cfg, loginRequest(cfg, idApplication, "CUSTOMER_IDENTIFIER", customerIdentifier,
				password), null);
	}

	public static MDGSession getUserInstanceByCustomerIdentifier(MDGConfig cfg, String idApplication,
			String customerIdentifier) throws MDGConfigException {
		return getUserInstanceByCustomerIdentifier(cfg, idApplication, customerIdentifier, null);
	}

	/**
	 * Logs in with the ZID of AUTH_ID_VALUE to get a session config (XID) for it.
	 */
	public static MDGSession getUserInstanceByZID(MDGConfig cfg) throws MDGConfigException {
		MDGRequest request = createMDGConfigRequest(cfg);
		request.setParam("ZID", cfg.getProperty("AUTH_ID_VALUE"));
		return new MDGSession(cfg, request, null);
	}

	/**
	 * The open sessions by their ID string.
	 */
	public static Hashtable getSessions() {
		return sessions;
	}

	/**
	 * Appends the authentication parameter (normally XID=..) to a request URI.
	 */
	protected String appendAuth(String uri) {
		String value = authValue;
		if (value == null)
			return uri;
		return uri + (uri.indexOf('?') >= 0 ? "&" : "?") + authName + "=" + value;
	}

	public MDGConfig getConfig() {
		return config;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public Cache getMDGObjectCache() {
		CacheModule module = (CacheModule) modules.getModule(CACHE_MODULE_NAME);
		return module != null ? module.getCache() : null;
	}

	/**
	 * @return the statistics, or null when STATS_HISTORY_LENGTH is not positive
	 */
	public StatsHandler getStatsHandler() {
		StatsModule module = (StatsModule) modules.getModule(STATS_MODULE_NAME);
		return module != null ? module.getStatsHandler() : null;
	}

	MDGModules getModules() {
		return modules;
	}

	int getDefaultCacheMode() {
		return defaultCacheMode;
	}

	FormatContainer getFormatContainer() {
		return formatContainer;
	}

	void setFormatContainer(FormatContainer formatContainer) {
		this.formatContainer = formatContainer;
	}

	public int getID() {
		return id;
	}

	public String getIDString() {
		return "MDGSession-" + id;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the session: it leaves the session list, its modules stop, and requests in it get
	 * an error status from now on.
	 */
	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		sessions.remove(getIDString());
		modules.destroy();
		if (LOGGER.isInfoEnabled())
			LOGGER.info(getIDString() + " closed");
	}

	public String toString() {
		return getIDString() + (authValue != null ? " " + authName + "=" + authValue : "");
	}
}
