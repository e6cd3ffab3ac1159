/*
 * Defines the configuration keys for the MDG layer and a built-in description of each one. Every
 * key is a string constant whose value is its own identifier. A static initializer registers one
 * descriptor per key in a shared ValueDescriptorHash; each descriptor pairs the key with default
 * text, a value factory, a type label and an int argument. The same initializer fills a second
 * table that maps each key to one line of help text. Both tables are built once, when the class is
 * initialized, and are handed out only as the live objects through getValueDescriptorHash and
 * getHelpHash.
 */
package com.ixmevik.mdg;

import com.ixmevik.log.Log;
import com.ixmevik.property.ArrayValueDescriptor;
import com.ixmevik.property.DateFactory;
import com.ixmevik.property.RequestFactory;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.TimeFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static-only holder. Both tables are keyed on each constant's string value, not on its Java
 * identifier, so renaming an identifier leaves lookups unchanged, but changing a value changes the
 * key every lookup must use. The constants are compile-time constants, so other classes that read
 * them embed the value when compiled and must be recompiled after a change.
 */
public class MDGProperties
{
	/**
	 * Each key from here to DEFAULT_GROUPING_SEPARATOR is put once into the descriptor hash and
	 * once into the help table below. Because Hashtable.put replaces an existing mapping, two
	 * constants sharing one value would leave only the later descriptor and the later help text.
	 */
	public static final String DEFAULT_LANG = "DEFAULT_LANG";
	public static final String DEFAULT_BLOCKSIZE = "DEFAULT_BLOCKSIZE";
	public static final String DEFAULT_VERSION = "DEFAULT_VERSION";
	public static final String DEFAULT_TIMEZONE = "DEFAULT_TIMEZONE";
	public static final String CONTENT_ENCODING = "CONTENT_ENCODING";
	public static final String ENABLE_USE_CACHES = "ENABLE_USE_CACHES";
	public static final String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";
	public static final String REQUEST_TIMEOUT_FACTOR = "REQUEST_TIMEOUT_FACTOR";
	public static final String REQUEST_TIMEOUT_EXCEPTIONS = "REQUEST_TIMEOUT_EXCEPTIONS";
	public static final String CHOST_LIST = "CHOST_LIST";
	public static final String CPORT_LIST = "CPORT_LIST";
	public static final String VHOST_LIST = "VHOST_LIST";
	public static final String PRIO_LIST = "PRIO_LIST";
	public static final String PROTOCOL_LIST = "PROTOCOL_LIST";
	public static final String PROXY_HOST_LIST = "PROXY_HOST_LIST";
	public static final String PROXY_PORT_LIST = "PROXY_PORT_LIST";
	public static final String HTTP_REQUEST_HEADER = "HTTP_REQUEST_HEADER";
	public static final String DONT_TOUCH_REQUESTS = "DONT_TOUCH_REQUESTS";
	public static final String COLLECT_DUPLICATES = "COLLECT_DUPLICATES";
	public static final String URI_PREFIX = "URI_PREFIX";
	public static final String NAME_REQ_ID = "NAME_REQ_ID";
	public static final String ID_ENCODING = "ID_ENCODING";
	public static final String MAX_GET_REQUEST_LENGTH = "MAX_GET_REQUEST_LENGTH";
	public static final String MAX_NESTED_POST_REQUEST_LENGTH = "MAX_NESTED_POST_REQUEST_LENGTH";
	public static final String APP_IDENTIFIER = "APP_IDENTIFIER";
	public static final String LOGIN = "LOGIN";
	public static final String PASSWORD = "PASSWORD";
	public static final String TYPE_APP_IDENTIFIER = "TYPE_APP_IDENTIFIER";
	public static final String TYPE_LOGIN = "TYPE_LOGIN";
	public static final String ID_USER = "ID_USER";
	public static final String CACHE_IMPLEMENTATION = "CACHE_IMPLEMENTATION";
	public static final String CACHE_MAX_SIZE = "CACHE_MAX_SIZE";
	public static final String CACHE_MAX_ELEMENTS = "CACHE_MAX_ELEMENTS";
	public static final String SIZE_FACTOR = "SIZE_FACTOR";
	public static final String DEFAULT_CACHE_MODE = "DEFAULT_CACHE_MODE";
	public static final String DELTA_TIME_CRITICAL = "DELTA_TIME_CRITICAL";
	public static final String CACHE_ADJUST_EXPIRY_TIME = "CACHE_ADJUST_EXPIRY_TIME";
	public static final String CACHE_ADJUST_EXPIRY_INTERVAL = "CACHE_ADJUST_EXPIRY_INTERVAL";
	public static final String KEEP_ALIVE_WORKER_THREADS = "KEEP_ALIVE_WORKER_THREADS";
	public static final String MAX_ALIVE_WORKER_THREADS = "MAX_ALIVE_WORKER_THREADS";
	public static final String DEFAULT_FORMATTED_VALUE = "DEFAULT_FORMATTED_VALUE";
	public static final String DEFAULT_BOOLEAN_VALUE = "DEFAULT_BOOLEAN_VALUE";
	public static final String DEFAULT_INT_VALUE = "DEFAULT_INT_VALUE";
	public static final String DEFAULT_FLOAT_VALUE = "DEFAULT_FLOAT_VALUE";
	public static final String DEFAULT_DATE_VALUE = "DEFAULT_DATE_VALUE";
	public static final String DEFAULT_TIME_VALUE = "DEFAULT_TIME_VALUE";
	public static final String DEFAULT_STRING_VALUE = "DEFAULT_STRING_VALUE";
	public static final String DEFAULT_USE_DUMMY_QUOTE_VALUE = "DEFAULT_USE_DUMMY_QUOTE_VALUE";
	public static final String DEFAULT_ZDATE_VALUE = "DEFAULT_ZDATE_VALUE";
	public static final String DEFAULT_ZTIME_VALUE = "DEFAULT_ZTIME_VALUE";
	public static final String DEFAULT_DATETIME_VALUE = "DEFAULT_DATETIME_VALUE";
	public static final String STATS_HISTORY_LENGTH = "STATS_HISTORY_LENGTH";
	public static final String STATS_INTERVALLS = "STATS_INTERVALLS";
	public static final String STATS_OBJECT_NAMES = "STATS_OBJECT_NAMES";
	public static final String USE_TIMEZONE = "USE_TIMEZONE";
	/**
	 * This key is protected rather than public, but its descriptor still goes into the shared
	 * hash, so it can be reached by its literal key through getValueDescriptorHash. The modifier
	 * only limits who can use the constant by name.
	 */
	protected static final String USE_DATE_TIMEZONE = "USE_DATE_TIMEZONE";
	public static final String USE_EXTENDED_NETWORKING = "USE_EXTENDED_NETWORKING";
	/**
	 * Protected, like USE_DATE_TIMEZONE: its descriptor is registered and exposed all the same.
	 */
	protected static final String SUPPRESS_VERSION = "SUPPRESS_VERSION";
	public static final String CONFIG_VERSION = "CONFIG_VERSION";
	public static final String FORMAT_VERSION = "FORMAT_VERSION";
	public static final String XID = "XID";
	public static final String NO_XID_REQUEST = "NO_XID_REQUEST";
	public static final String XID_EXPIRES = "XID_EXPIRES";
	public static final String XID_HOST = "XID_HOST";
	public static final String XID_PORT = "XID_PORT";
	public static final String XID_PROTOCOL = "XID_PROTOCOL";
	public static final String XID_VIRTUAL_HOST = "XID_VIRTUAL_HOST";
	/**
	 * Protected as well; its descriptor and help text are registered like those of the public
	 * keys.
	 */
	protected static final String XID_URI = "XID_URI";
	public static final String XID_AUTO_REFRESH = "XID_AUTO_REFRESH";
	public static final String XID_REQ_TIMEOUT = "XID_REQ_TIMEOUT";
	public static final String XID_HTTP_REQUEST_HEADER = "XID_HTTP_REQUEST_HEADER";
	public static final String AUTH_ID_NAME = "AUTH_ID_NAME";
	public static final String AUTH_ID_VALUE = "AUTH_ID_VALUE";
	public static final String AUTH_ID_EXPIRES = "AUTH_ID_EXPIRES";
	public static final String AUTH_STICKY_PARAMS = "AUTH_STICKY_PARAMS";
	public static final String AUTH_CLIENT_IP_ADDRESS = "AUTH_CLIENT_IP_ADDRESS";
	public static final String NOTATION_LIST_URI = "NOTATION_LIST_URI";
	public static final String POST_URI = "POST_URI";
	public static final String TIMEZONE_LIST_URI = "TIMEZONE_LIST_URI";
	public static final String URI_SERVERTIME = "URI_SERVERTIME";
	public static final String DEFAULT_URL_PARAMS = "DEFAULT_URL_PARAMS";
	public static final String DEFAULT_DATE_FORMAT = "DEFAULT_DATE_FORMAT";
	public static final String DEFAULT_DECIMAL_SEPARATOR = "DEFAULT_DECIMAL_SEPARATOR";
	public static final String DEFAULT_GROUPING_SEPARATOR = "DEFAULT_GROUPING_SEPARATOR";
	
	/**
	 * Central registry of descriptors, keyed by the constant values and labelled with the class
	 * name. The static block fills it once, and getValueDescriptorHash returns this same object,
	 * so anything put into it through that reference is seen by every user of this class.
	 */
	protected static ValueDescriptorHash hash = new ValueDescriptorHash("MDGProperties");

	/**
	 * Raw Hashtable from key to help text, written only in the static block. getHelpHash returns
	 * this same object. Whether it holds any entry decides whether getHelpHash returns it or tries
	 * to load help from elsewhere.
	 */
	protected static Hashtable helpHash = new Hashtable();

	/**
	 * Runs once, on class initialization. It comes after the two field initializers above because
	 * static initializers execute in textual order; placed above those declarations it would not
	 * compile, since it reads the fields before they are declared. Descriptors take the form (key,
	 * default text, factory, type label, int), and the key is repeated as the first argument so it
	 * matches the hash key.
	 */
	static
	{
		// general settings
		hash.put(DEFAULT_LANG,
			new ValueDescriptor(
				DEFAULT_LANG,
				"de",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		hash.put(DEFAULT_BLOCKSIZE,
			new ValueDescriptor(
				DEFAULT_BLOCKSIZE,
				"",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(DEFAULT_VERSION,
			new ValueDescriptor(
				DEFAULT_VERSION,
				"1",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// DEFAULT_VERSION above and this entry both default to the text 1. Both are registered
		// with the string factory and the String label, even though the text is numeric.
		hash.put(DEFAULT_TIMEZONE,
			new ValueDescriptor(
				DEFAULT_TIMEZONE,
				"1",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// The default text is gzip. The help text names identity or gzip as the allowed values,
		// but nothing in this class checks a configured value against that pair.
		hash.put(CONTENT_ENCODING,
			new ValueDescriptor(
				CONTENT_ENCODING,
				"gzip",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		hash.put(ENABLE_USE_CACHES,
			new ValueDescriptor(
				ENABLE_USE_CACHES,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				2));
		// Default 20000 which, in the milliseconds unit given by its help text, is 20 seconds.
		// XID_REQ_TIMEOUT below defaults to 5000, a quarter of it.
		hash.put(REQUEST_TIMEOUT,
			new ValueDescriptor(
				REQUEST_TIMEOUT,
				"20000",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		// Registered as a Double, unlike the integer timeout above, with default 0.1. Its help
		// text ties it to array requests; nothing in this class combines it with REQUEST_TIMEOUT.
		hash.put(REQUEST_TIMEOUT_FACTOR,
			new ValueDescriptor(
				REQUEST_TIMEOUT_FACTOR,
				"0.1",
				SimpleFactory.DOUBLE_FACTORY,
				"Double",
				2));
		// This entry, HTTP_REQUEST_HEADER, XID_HTTP_REQUEST_HEADER and DEFAULT_URL_PARAMS are the
		// only descriptors built with RequestFactory.INSTANCE and the Request label. The help text
		// of HTTP_REQUEST_HEADER describes its value as URL query string syntax.
		hash.put(REQUEST_TIMEOUT_EXCEPTIONS,
			new ValueDescriptor(
				REQUEST_TIMEOUT_EXCEPTIONS,
				"",
				RequestFactory.INSTANCE,
				"Request",
				2));

		// connection settings
		hash.put(CHOST_LIST,
			new ArrayValueDescriptor(
				CHOST_LIST,
				"data.market.example",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				2));
		// CHOST_LIST above and the entries through PROXY_PORT_LIST use ArrayValueDescriptor with
		// an Array type label. Each default is still one string. Where a list default holds
		// several items, as in STATS_INTERVALLS and AUTH_STICKY_PARAMS, they are separated by
		// commas inside that string.
		hash.put(CPORT_LIST,
			new ArrayValueDescriptor(
				CPORT_LIST,
				"80",
				SimpleFactory.INTEGER_FACTORY,
				"IntegerArray",
				2));
		hash.put(VHOST_LIST,
			new ArrayValueDescriptor(
				VHOST_LIST,
				"",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				2));
		// Registered with default 100, although its help text marks it deprecated. Removing the
		// descriptor would also remove the key from the hash that getValueDescriptorHash exposes.
		hash.put(PRIO_LIST,
			new ArrayValueDescriptor(
				PRIO_LIST,
				"100",
				SimpleFactory.INTEGER_FACTORY,
				"IntegerArray",
				1));
		hash.put(PROTOCOL_LIST,
			new ArrayValueDescriptor(
				PROTOCOL_LIST,
				"http",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				2));
		// Both proxy lists stay registered while their help texts mark them deprecated. Their
		// defaults are empty and they use the string and integer factories respectively.
		hash.put(PROXY_HOST_LIST,
			new ArrayValueDescriptor(
				PROXY_HOST_LIST,
				"",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				1));
		hash.put(PROXY_PORT_LIST,
			new ArrayValueDescriptor(
				PROXY_PORT_LIST,
				"",
				SimpleFactory.INTEGER_FACTORY,
				"IntegerArray",
				1));
		hash.put(HTTP_REQUEST_HEADER,
			new ValueDescriptor(
				HTTP_REQUEST_HEADER,
				"",
				RequestFactory.INSTANCE,
				"Request",
				2));

		// misc
		hash.put(DONT_TOUCH_REQUESTS,
			new ValueDescriptor(
				DONT_TOUCH_REQUESTS,
				"false",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		// Like every other Boolean entry here, it takes its default as the text true or false
		// through BOOLEAN_FACTORY, since every descriptor receives its default as a string.
		hash.put(COLLECT_DUPLICATES,
			new ValueDescriptor(
				COLLECT_DUPLICATES,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		hash.put(URI_PREFIX,
			new ValueDescriptor(
				URI_PREFIX,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// AUTH_ID_NAME below passes this key as an extra seventh argument, so the two entries are
		// tied by the value NAME_REQ_ID. Changing this constant's value also changes what that
		// descriptor refers to.
		hash.put(NAME_REQ_ID,
			new ValueDescriptor(
				NAME_REQ_ID,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(ID_ENCODING,
			new ValueDescriptor(
				ID_ENCODING,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// The default 4000 here compares with 64000 for MAX_NESTED_POST_REQUEST_LENGTH, a factor
		// of 16. Both are plain integers, and this class enforces no ordering between them.
		hash.put(MAX_GET_REQUEST_LENGTH,
			new ValueDescriptor(
				MAX_GET_REQUEST_LENGTH,
				"4000",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(MAX_NESTED_POST_REQUEST_LENGTH,
			new ValueDescriptor(
				MAX_NESTED_POST_REQUEST_LENGTH,
				"64000",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));

		// login properties
		hash.put(APP_IDENTIFIER,
			new ValueDescriptor(
				APP_IDENTIFIER,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(LOGIN,
			new ValueDescriptor(
				LOGIN,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(PASSWORD,
			new ValueDescriptor(
				PASSWORD,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(TYPE_APP_IDENTIFIER,
			new ValueDescriptor(
				TYPE_APP_IDENTIFIER,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(TYPE_LOGIN,
			new ValueDescriptor(
				TYPE_LOGIN,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		// ID_USER also appears as one of the names in the AUTH_STICKY_PARAMS default below.
		hash.put(ID_USER,
			new ValueDescriptor(
				ID_USER,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));

		// cache settings
		hash.put(CACHE_IMPLEMENTATION,
			new ValueDescriptor(
				CACHE_IMPLEMENTATION,
				"com.ixmevik.cache.LRUCache",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// CACHE_MAX_SIZE and CACHE_MAX_ELEMENTS both default to the text -1. Their help texts give
		// bytes as the unit of the first and an element count for the second.
		hash.put(CACHE_MAX_SIZE,
			new ValueDescriptor(
				CACHE_MAX_SIZE,
				"-1",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(CACHE_MAX_ELEMENTS,
			new ValueDescriptor(
				CACHE_MAX_ELEMENTS,
				"-1",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(SIZE_FACTOR,
			new ValueDescriptor(
				SIZE_FACTOR,
				"6",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		// The default is the text DEFAULT_REQUEST, which its help text says should be one of
		// MDGSession's constant names. It is stored as a plain string and is not checked against
		// that class here.
		hash.put(DEFAULT_CACHE_MODE,
			new ValueDescriptor(
				DEFAULT_CACHE_MODE,
				"DEFAULT_REQUEST",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// Default 3, which is seconds according to the help text for the accepted difference
		// between local and server time.
		hash.put(DELTA_TIME_CRITICAL,
			new ValueDescriptor(
				DELTA_TIME_CRITICAL,
				"3",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(CACHE_ADJUST_EXPIRY_TIME,
			new ValueDescriptor(
				CACHE_ADJUST_EXPIRY_TIME,
				"false",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				2));
		// Uses LONG_FACTORY with the Long label, unlike the integer timeouts. The default 60000,
		// in the milliseconds unit from its help text, is one minute.
		hash.put(CACHE_ADJUST_EXPIRY_INTERVAL,
			new ValueDescriptor(
				CACHE_ADJUST_EXPIRY_INTERVAL,
				"60000",
				SimpleFactory.LONG_FACTORY,
				"Long",
				1));

		// thread settings
		hash.put(KEEP_ALIVE_WORKER_THREADS,
			new ValueDescriptor(
				KEEP_ALIVE_WORKER_THREADS,
				"5",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		// The defaults of 5 pooled threads and 20 maximum threads keep the pooled count below the
		// maximum. Nothing in this class requires a configured keep-alive count to stay at or
		// below the configured maximum.
		hash.put(MAX_ALIVE_WORKER_THREADS,
			new ValueDescriptor(
				MAX_ALIVE_WORKER_THREADS,
				"20",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));

		// fallbacks for MDGObjects
		hash.put(DEFAULT_FORMATTED_VALUE,
			new ValueDescriptor(
				DEFAULT_FORMATTED_VALUE,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(DEFAULT_BOOLEAN_VALUE,
			new ValueDescriptor(
				DEFAULT_BOOLEAN_VALUE,
				"",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		hash.put(DEFAULT_INT_VALUE,
			new ValueDescriptor(
				DEFAULT_INT_VALUE,
				"",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));
		hash.put(DEFAULT_FLOAT_VALUE,
			new ValueDescriptor(
				DEFAULT_FLOAT_VALUE,
				"",
				SimpleFactory.DOUBLE_FACTORY,
				"Double",
				1));
		// DEFAULT_DATE_VALUE and DEFAULT_TIME_VALUE carry the same Date label but use different
		// factories, DateFactory and TimeFactory. Their help texts give the formats yyyy-MM-dd and
		// HH:mm:ss.
		hash.put(DEFAULT_DATE_VALUE,
			new ValueDescriptor(
				DEFAULT_DATE_VALUE,
				"",
				DateFactory.DATE_FACTORY,
				"Date",
				1));
		hash.put(DEFAULT_TIME_VALUE,
			new ValueDescriptor(
				DEFAULT_TIME_VALUE,
				"",
				TimeFactory.TIME_FACTORY,
				"Date",
				1));
		hash.put(DEFAULT_STRING_VALUE,
			new ValueDescriptor(
				DEFAULT_STRING_VALUE,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		// The only fallback with a non-empty default, the text false. Every other fallback in this
		// group starts empty.
		hash.put(DEFAULT_USE_DUMMY_QUOTE_VALUE,
			new ValueDescriptor(
				DEFAULT_USE_DUMMY_QUOTE_VALUE,
				"false",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		// The zdate and ztime fallbacks are registered through the string factory, not through
		// DateFactory or TimeFactory, even though their help texts name the same date and time
		// formats.
		hash.put(DEFAULT_ZDATE_VALUE,
			new ValueDescriptor(
				DEFAULT_ZDATE_VALUE,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(DEFAULT_ZTIME_VALUE,
			new ValueDescriptor(
				DEFAULT_ZTIME_VALUE,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		// Registered with DOUBLE_FACTORY and the Double label. Its help text describes the value
		// as milliseconds since the epoch.
		hash.put(DEFAULT_DATETIME_VALUE,
			new ValueDescriptor(
				DEFAULT_DATETIME_VALUE,
				"",
				SimpleFactory.DOUBLE_FACTORY,
				"Double",
				1));

		// internal statistics
		hash.put(STATS_HISTORY_LENGTH,
			new ValueDescriptor(
				STATS_HISTORY_LENGTH,
				"10",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));
		// The default lists seven intervals in one comma-separated string, running from 1s up to
		// 1d.
		hash.put(STATS_INTERVALLS,
			new ArrayValueDescriptor(
				STATS_INTERVALLS,
				"1s,10s,1min,15min,1h,3h,1d",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				1));
		// The default names nine objects in one comma-separated string, each written as
		// category/name.
		hash.put(STATS_OBJECT_NAMES,
			new ArrayValueDescriptor(
				STATS_OBJECT_NAMES,
				"general/quote,general/search_list,stocks/descriptor,indices/descriptor,indices/index_2_stock_list,certificates/descriptor,warrants/descriptor,funds/descriptor,system/quote_list",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				1));

		// other settings
		hash.put(USE_TIMEZONE,
			new ValueDescriptor(
				USE_TIMEZONE,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		hash.put(USE_DATE_TIMEZONE,
			new ValueDescriptor(
				USE_DATE_TIMEZONE,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		hash.put(USE_EXTENDED_NETWORKING,
			new ValueDescriptor(
				USE_EXTENDED_NETWORKING,
				"false",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				1));
		// The default is true. According to the help text, setting it to false shows version
		// information at startup.
		hash.put(SUPPRESS_VERSION,
			new ValueDescriptor(
				SUPPRESS_VERSION,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				2));

		// CONFIG_VERSION and FORMAT_VERSION are both integers with default 1, and each is
		// described in the help table below.
		hash.put(CONFIG_VERSION,
			new ValueDescriptor(
				CONFIG_VERSION,
				"1",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));
		hash.put(FORMAT_VERSION,
			new ValueDescriptor(
				FORMAT_VERSION,
				"1",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));

		// xid settings

		hash.put(XID,
			new ValueDescriptor(
				XID,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// Defaults to false. The help texts of this key and XID require each other, and XID starts
		// empty, so skipping the authentication request involves setting both.
		hash.put(NO_XID_REQUEST,
			new ValueDescriptor(
				NO_XID_REQUEST,
				"false",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				2));
		// A Long, described in the help table as seconds since the epoch, unlike the millisecond
		// values used elsewhere. AUTH_ID_EXPIRES below follows the same pattern.
		hash.put(XID_EXPIRES,
			new ValueDescriptor(
				XID_EXPIRES,
				"",
				SimpleFactory.LONG_FACTORY,
				"Long",
				1));
		hash.put(XID_HOST,
			new ValueDescriptor(
				XID_HOST,
				"ssl.market.example",
				SimpleFactory.STRING_FACTORY,
				"String",
				2));
		// Default 443 together with the https_url protocol below. The general connection lists
		// instead default to port 80 and the http protocol.
		hash.put(XID_PORT,
			new ValueDescriptor(
				XID_PORT,
				"443",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				2));
		hash.put(XID_PROTOCOL,
			new ValueDescriptor(
				XID_PROTOCOL,
				"https_url",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(XID_VIRTUAL_HOST,
			new ValueDescriptor(
				XID_VIRTUAL_HOST,
				"auth.market.example",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		// Protected key. Its default is a path on the authentication host, combined elsewhere with
		// XID_HOST, XID_PORT and XID_VIRTUAL_HOST according to their help texts.
		hash.put(XID_URI,
			new ValueDescriptor(
				XID_URI,
				"/xid/mdg_config.csv",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(XID_AUTO_REFRESH,
			new ValueDescriptor(
				XID_AUTO_REFRESH,
				"true",
				SimpleFactory.BOOLEAN_FACTORY,
				"Boolean",
				2));
		// Default 5000, a quarter of REQUEST_TIMEOUT's default 20000. It is registered separately
		// so the authentication request can have its own limit.
		hash.put(XID_REQ_TIMEOUT,
			new ValueDescriptor(
				XID_REQ_TIMEOUT,
				"5000",
				SimpleFactory.INTEGER_FACTORY,
				"Integer",
				1));
		hash.put(XID_HTTP_REQUEST_HEADER,
			new ValueDescriptor(
				XID_HTTP_REQUEST_HEADER,
				"",
				RequestFactory.INSTANCE,
				"Request",
				2));
		// One of only two descriptors built with a seventh argument, which here is the key
		// NAME_REQ_ID.
		hash.put(AUTH_ID_NAME,
			new ValueDescriptor(
				AUTH_ID_NAME,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				2,
				NAME_REQ_ID));
		// The second seven-argument descriptor, naming the key XID.
		hash.put(AUTH_ID_VALUE,
			new ValueDescriptor(
				AUTH_ID_VALUE,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				2,
				XID));
		hash.put(AUTH_ID_EXPIRES,
			new ValueDescriptor(
				AUTH_ID_EXPIRES,
				"",
				SimpleFactory.LONG_FACTORY,
				"Long",
				1));
		// The default names seven request parameters in one comma-separated string. XID and
		// ID_USER among them are also keys registered in this class.
		hash.put(AUTH_STICKY_PARAMS,
			new ArrayValueDescriptor(
				AUTH_STICKY_PARAMS,
				"ZID,ID_CUST,ID_APPLICATION,VERSION,XID,G_ID_USER_SESSION,ID_USER",
				SimpleFactory.STRING_FACTORY,
				"StringArray",
				1));
		hash.put(AUTH_CLIENT_IP_ADDRESS,
			new ValueDescriptor(
				AUTH_CLIENT_IP_ADDRESS,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		// The notation list, timezone list and server time URI defaults already end with a VERSION
		// query parameter. POST_URI below ends with a bare question mark, so every one of these
		// defaults already contains the ? that starts a query string.
		hash.put(NOTATION_LIST_URI,
			new ValueDescriptor(
				NOTATION_LIST_URI,
				"/system/prices/notation_list.csv?VERSION=2",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(POST_URI,
			new ValueDescriptor(
				POST_URI,
				"/internal/objects.csv?",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(TIMEZONE_LIST_URI,
			new ValueDescriptor(
				TIMEZONE_LIST_URI,
				"/general/timezone_list.csv?VERSION=2",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(URI_SERVERTIME,
			new ValueDescriptor(
				URI_SERVERTIME,
				"/system/server_time.csv?VERSION=1",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(DEFAULT_URL_PARAMS,
			new ValueDescriptor(
				DEFAULT_URL_PARAMS,
				"",
				RequestFactory.INSTANCE,
				"Request",
				1));
		hash.put(DEFAULT_DATE_FORMAT,
			new ValueDescriptor(
				DEFAULT_DATE_FORMAT,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(DEFAULT_DECIMAL_SEPARATOR,
			new ValueDescriptor(
				DEFAULT_DECIMAL_SEPARATOR,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));
		hash.put(DEFAULT_GROUPING_SEPARATOR,
			new ValueDescriptor(
				DEFAULT_GROUPING_SEPARATOR,
				"",
				SimpleFactory.STRING_FACTORY,
				"String",
				1));

		// help hash

		helpHash.put(
			DEFAULT_LANG,
			"Appended to all MDGObject requests (de, en, fr, it, pt, es)");
		// Help entries follow the order of the descriptors above, and every key registered there
		// gets one here. A new setting needs both a hash.put and a helpHash.put, or Hashtable.get
		// on the help table returns null for it.
		helpHash.put(
			DEFAULT_BLOCKSIZE,
			"Appended to all 'list' MDGObject requests");
		helpHash.put(
			DEFAULT_VERSION,
			"Appended to all MDGObject requests");
		helpHash.put(
			DEFAULT_TIMEZONE,
			"Default timezone for date format");
		helpHash.put(
			CONTENT_ENCODING,
			"The Accept-Encoding header - either 'identity' or 'gzip'");
		helpHash.put(
			ENABLE_USE_CACHES,
			"Influence the useCaches properties of the internally used URLConnections");
		helpHash.put(
			REQUEST_TIMEOUT,
			"Timeout for requests (in milliseconds)");
		helpHash.put(
			REQUEST_TIMEOUT_FACTOR,
			"Defines a factor to compute the request timeout for array requests.");
		helpHash.put(
			REQUEST_TIMEOUT_EXCEPTIONS,
			"Defines exceptions from the common request timeout");
		helpHash.put(
			CHOST_LIST,
			"The connection host (name or IP address)");
		helpHash.put(
			CPORT_LIST,
			"The connection port");
		helpHash.put(
			VHOST_LIST,
				"List of virtual hosts");
		helpHash.put(
			PRIO_LIST,
				"@deprecated see class documentation for more details on connection settings");
		helpHash.put(
			PROTOCOL_LIST,
			"The communication protocol (http or http_url)");
		helpHash.put(
			PROXY_HOST_LIST,
			"@deprecated see 'Note on proxy settings' in the class documentation");
		helpHash.put(
			PROXY_PORT_LIST,
			"@deprecated see 'Note on proxy settings' in the class documentation");
		helpHash.put(
			HTTP_REQUEST_HEADER,
			"Defines additional HTTP request headers in URL query string syntax");
		helpHash.put(
			DONT_TOUCH_REQUESTS,
			"If true, the specified requests strings will be left untouched (Handle with care!)");
		helpHash.put(
			COLLECT_DUPLICATES,
			"Avoid requesting duplicates over network");
		helpHash.put(
			URI_PREFIX,
			"A global prefix which is inserted before each object request");
		helpHash.put(
			NAME_REQ_ID,
			"Define the name of the request ID parameter (normally 'XID' - handle with care!)");
		helpHash.put(
			ID_ENCODING,
			"Default content encoding for HTTP responses");
		helpHash.put(
			MAX_GET_REQUEST_LENGTH,
			"Maximum length of a request string to be sent via HTTP GET");
		helpHash.put(
			MAX_NESTED_POST_REQUEST_LENGTH,
			"Maximum length of a request to be sent via HTTP GET or HTTP POST using /internal/objects");
		helpHash.put(
			APP_IDENTIFIER,
			"Identifier of an application (either an ID_APPLICATION or a SHORT_NAME_APPLICATION)");
		helpHash.put(
			LOGIN,
			"The login of the account");
		helpHash.put(
			PASSWORD,
			"The password of the account");
		helpHash.put(
			TYPE_APP_IDENTIFIER,
			"The type of the application identfier ('ID_APPLICATION' or 'SHORT_NAME_APPLICATION')");
		helpHash.put(
			TYPE_LOGIN,
			"Type of the login (either 'LOGIN_USER' or 'LOGIN_CUSTOMER')");
		helpHash.put(
			ID_USER,
			"Type of the login (either 'LOGIN_USER' or 'LOGIN_CUSTOMER')");
		helpHash.put(
			CACHE_IMPLEMENTATION,
			"One of the available caches (fully qualified class name)");
		helpHash.put(
			CACHE_MAX_SIZE,
			"Maximum size of cache (in byte)");
		helpHash.put(
			CACHE_MAX_ELEMENTS,
			"Maximum number of elements (MDGObjects) in cache");
		helpHash.put(
			SIZE_FACTOR,
			"Factor for size of cache elements");
		helpHash.put(
			DEFAULT_CACHE_MODE,
			"Set the default cache access mode for requests (MDGSession constant names)");
		helpHash.put(
			DELTA_TIME_CRITICAL,
			"Maximum accepted difference between local and server time (in seconds)");
		helpHash.put(
			CACHE_ADJUST_EXPIRY_TIME,
			"Adjust expiry time of objects before inserting into cache");
		helpHash.put(
			CACHE_ADJUST_EXPIRY_INTERVAL,
			"Interval in milliseconds the API checks the delta between client and server time.");
		helpHash.put(
			KEEP_ALIVE_WORKER_THREADS,
			"Number of pooled worker threads");
		helpHash.put(
			MAX_ALIVE_WORKER_THREADS,
			"Maximum number of worker threads");
		helpHash.put(
			DEFAULT_FORMATTED_VALUE,
			"Fallback for formatted values of MDGObjects");
		helpHash.put(
			DEFAULT_BOOLEAN_VALUE,
			"Fallback for boolean values of MDGObjects");
		helpHash.put(
			DEFAULT_INT_VALUE,
			"Fallback for integer values of MDGObjects");
		helpHash.put(
			DEFAULT_FLOAT_VALUE,
			"Fallback for float values of MDGObjects");
		helpHash.put(
			DEFAULT_DATE_VALUE,
			"Fallback for date values of MDGObjects (format: yyyy-MM-dd)");
		helpHash.put(
			DEFAULT_TIME_VALUE,
			"Fallback for time values of MDGObjects (format: HH:mm:ss)");
		helpHash.put(
			DEFAULT_STRING_VALUE,
			"Fallback for string values of MDGObjects");
		helpHash.put(
			DEFAULT_USE_DUMMY_QUOTE_VALUE,
			"Provide a fallback value for embedded quote MDGObjects");
		helpHash.put(
			DEFAULT_ZDATE_VALUE,
			"Fallback for zdate values of MDGObjects (yyyy-MM-dd)");
		helpHash.put(
			DEFAULT_ZTIME_VALUE,
			"Fallback for ztime values of MDGObjects (HH:mm:ss)");
		helpHash.put(
			DEFAULT_DATETIME_VALUE,
			"Fallback for datetime values of MDGObjects (millis since epoch)");
		helpHash.put(
			STATS_HISTORY_LENGTH,
			"Length of the history kept in the internal statistics");
		helpHash.put(
			STATS_INTERVALLS,
			"Intervalls, for which internal statistics are kept");
		helpHash.put(
			STATS_OBJECT_NAMES,
			"Names of counted MDGObjects");
		helpHash.put(
			USE_TIMEZONE,
			"Switch to set usage of timezone computations for formatting on/off");
		helpHash.put(
			USE_DATE_TIMEZONE,
			"Switch to enable timezone EUrope/Berlin for formatted date values");
		helpHash.put(
			USE_EXTENDED_NETWORKING,
			"Use load balancing or failover");
		helpHash.put(
			SUPPRESS_VERSION,
			"Set to false to show version information at startup");
		helpHash.put(
			CONFIG_VERSION,
			"Defines the version number for the session config object");
		helpHash.put(
			FORMAT_VERSION,
			"Defines the version number for the formatting objects");
		helpHash.put(XID,"If set, oversteps initial authentication request (set also NO_XID_REQUEST)");
		helpHash.put(
			NO_XID_REQUEST,
			"Avoid authentication request (requires XID)");

		// xid settings
		helpHash.put(
			XID_EXPIRES,
			"Absolute expiry time of XID (seconds since epoch)");
		helpHash.put(
			XID_HOST,
			"Host for the authentication request");
		helpHash.put(
			XID_PORT,
			"Port for the XID_HOST");
		helpHash.put(
			XID_PROTOCOL,
			"Protocol for the authentication request");
		helpHash.put(
			XID_VIRTUAL_HOST,
			"Virtual host for the authentication request");
		helpHash.put(
			XID_URI,
			"URI for the authentication request");
		helpHash.put(
			XID_AUTO_REFRESH,
			"Switch to disable the XID auto refresh feature");
		helpHash.put(
			XID_REQ_TIMEOUT,
			"Timeout for the initial authentication request");
		helpHash.put(
			XID_HTTP_REQUEST_HEADER,
			"HTTP headers for the initial authentication request");
	
		helpHash.put(
			AUTH_ID_NAME,
			"The name of the request authentication identifier");
		helpHash.put(
			AUTH_ID_VALUE,
			"The value of the request authentication identifier");
		helpHash.put(
			AUTH_ID_EXPIRES,
			"Absolute expiry time of authentication identifier (seconds since epoch)");
		helpHash.put(
			AUTH_STICKY_PARAMS,
			"Sticky parameters which are beeing kept in the request part of POST requests");
		helpHash.put(
			AUTH_CLIENT_IP_ADDRESS,
			"IP Address of the client who ist to be authenticated.");
		helpHash.put(
			NOTATION_LIST_URI,
			"URI for the notation list");
		helpHash.put(
			POST_URI,
			"Set the URI which is used for POST requests");
		helpHash.put(
			TIMEZONE_LIST_URI,
			"Set the URI which is used for timezone_list requests");
		helpHash.put(
			URI_SERVERTIME,
			"Set the URI which is used for servertime requests");
		helpHash.put(
			DEFAULT_URL_PARAMS,
			"Set default params that are appended to each request");
		helpHash.put(
			DEFAULT_DATE_FORMAT,
			"Set default date format rule");
		helpHash.put(
			DEFAULT_DECIMAL_SEPARATOR,
			"Set default decimal separator for all floating point number formats");
		helpHash.put(
			DEFAULT_GROUPING_SEPARATOR,
			"Set default grouping separator for all floating point number formats");
	}

	/**
	 * Returns the built-in table whenever it holds at least one entry, which is the normal case
	 * after the static block. The URL path is reached only if helpHash has been emptied since
	 * then. The result is the shared table itself, not a copy, so a caller that changes it changes
	 * it for every later caller. A loaded Properties object can be returned as a Hashtable because
	 * Properties extends Hashtable.
	 */
	public final static Hashtable getHelpHash()
	{
		if (helpHash.size() > 0)
		{
			return helpHash;
		}
		// no built-in help: try to load it from the configured HELP_URL
		String url = hash.getProperty("HELP_URL", hash);
		try
		{
			Properties help = new Properties();
			// Properties.load reads key=value lines as ISO 8859-1 from the opened stream. An
			// unparsable URL string, a connection failure or a read error all end in the catch
			// below.
			help.load(new URL(url).openConnection().getInputStream());
			return help;
		}
		catch (Exception e)
		{
			// The message is concatenated only when warn logging is enabled, which avoids building
			// the string otherwise.
			if (Log.isWarnEnabled())
			{
				Log.warn(MDGProperties.class.getName() +
					 ": could not open help from " + url);
			}
			// Falls back to helpHash, which is empty on this path, so callers receive an empty
			// table rather than null or an exception.
			return helpHash;
		}

	}

	/**
	 * Returns the live registry filled by the static block. Descriptors put into it or removed
	 * through this reference change what every other user of the class sees.
	 */
	public static final ValueDescriptorHash getValueDescriptorHash()
	{
		return hash;
	}

	/**
	 * Private and empty, so no instances can be created outside this class and no class outside it
	 * can extend it. Every member is used statically.
	 */
	private MDGProperties()
	{
	}
}
