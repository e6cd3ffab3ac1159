/*
 * Declares the property names used by this package and two static tables keyed by them. hash holds
 * a ValueDescriptor for each name: the default as text, the SimpleFactory for its type, a type
 * label, and a trailing 1. helpHash holds one help line for each of the same fifteen names. Both
 * tables are filled by static initializers when the class loads. The getters return the shared
 * tables themselves, so a change made by one caller is seen by all. getHelpHash can also load help
 * texts from a URL when the built-in table is empty.
 */
package com.ixmevik.mdg.server;

import com.ixmevik.log.Log;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Properties for the com.ixmevik.mdg.server classes.<p>
 * 
 * <var>ServerProperties</var> contains default values, type information 
 * and help texts for the properties used by these classes.
 */
public class ServerProperties {
    public static final String LOG = "LOG";
    public static final String FIXED_PATTERN_LOG_PRODUCER = "FIXED_PATTERN_LOG_PRODUCER";
    /**
     * MDGSessionFactory looks up this key and the next two as string literals, not through these
     * constants, so renaming a constant here does not change those lookups.
     */
    public static final String ID_APPLICATION = "ID_APPLICATION";
    public static final String LOGIN_CUSTOMER = "LOGIN_CUSTOMER";
    public static final String PASSWORD = "PASSWORD";
    public static final String DEBUG_COLOR = "DEBUG_COLOR";
    public static final String DEBUG_PARAM = "DEBUG_PARAM";
    public static final String DEFAULT_INT_VALUE = "DEFAULT_INT_VALUE";
    public static final String DEFAULT_FORMATTED_VALUE = "DEFAULT_FORMATTED_VALUE";
    public static final String DEFAULT_USE_DUMMY_QUOTE_VALUE = "DEFAULT_USE_DUMMY_QUOTE_VALUE";
	public static final String DEFAULT_STRING_VALUE = "DEFAULT_STRING_VALUE";
	public static final String DEFAULT_FLOAT_VALUE = "DEFAULT_FLOAT_VALUE";
    public static final String CACHE_IMPLEMENTATION = "CACHE_IMPLEMENTATION";
	public static final String CACHE_MAX_SIZE = "CACHE_MAX_SIZE";
	public static final String CACHE_MAX_ELEMENTS = "CACHE_MAX_ELEMENTS";
    
    /**
     * Each entry pairs its default text with the factory that matches its type, so the text must
     * suit that factory, for example "0" for INTEGER_FACTORY or "true" for BOOLEAN_FACTORY.
     */
    protected static ValueDescriptorHash hash = 
        new ValueDescriptorHash("ServerProperties");
    static {
        // The log setup string defaults to "1" and is kept as a String.
        hash.put(LOG, 
            new ValueDescriptor(
            	LOG, 
            	"1", 
            	SimpleFactory.STRING_FACTORY, 
            	"String", 
            	1
        ));
        hash.put(FIXED_PATTERN_LOG_PRODUCER, 
            new ValueDescriptor(
            	FIXED_PATTERN_LOG_PRODUCER, 
            	"1", 
            	SimpleFactory.STRING_FACTORY, 
            	"String", 
            	1
        ));
        hash.put(ID_APPLICATION,
            new ValueDescriptor(
            		ID_APPLICATION, 
            		"",
            		SimpleFactory.STRING_FACTORY,
            		"String",
            		1)
            	);
        hash.put(LOGIN_CUSTOMER,
                new ValueDescriptor(
    	            		LOGIN_CUSTOMER, 
                		"",
                		SimpleFactory.STRING_FACTORY,
                		"String",
                		1)
            	);
        hash.put(PASSWORD,
                new ValueDescriptor(
    	            		PASSWORD, 
                		"",
                		SimpleFactory.STRING_FACTORY,
                		"String",
                		1)
            	);
        // The default is an HTML color code, stored as a plain String.
        hash.put(DEBUG_COLOR,
            new ValueDescriptor(
                DEBUG_COLOR, 
                "#333333",
                SimpleFactory.STRING_FACTORY,
                "String",
                1));
        hash.put(DEBUG_PARAM, 
            new ValueDescriptor(
                DEBUG_PARAM, 
                "DEBUG",
                SimpleFactory.STRING_FACTORY,
                "String",
                1));
        // Default values returned for MDGObjects; the int default is "0", parsed by
        // INTEGER_FACTORY.
        hash.put(DEFAULT_INT_VALUE, 
                new ValueDescriptor(
                		DEFAULT_INT_VALUE, 
                    "0",
                    SimpleFactory.INTEGER_FACTORY, 
                    "Integer", 
                    1
                )
        		);
        hash.put(DEFAULT_FORMATTED_VALUE, 
                new ValueDescriptor(
                		DEFAULT_FORMATTED_VALUE, 
                    "n.a.",
                    SimpleFactory.STRING_FACTORY, 
                    "String", 
                    1
                )
        		);
        hash.put(DEFAULT_USE_DUMMY_QUOTE_VALUE, 
                new ValueDescriptor(
                		DEFAULT_USE_DUMMY_QUOTE_VALUE, 
                    "true",
                    SimpleFactory.BOOLEAN_FACTORY, 
                    "Boolean", 
                    1)
        		);
        hash.put(DEFAULT_STRING_VALUE, 
                new ValueDescriptor(
                		DEFAULT_STRING_VALUE, 
                        "n.a.", 
                        SimpleFactory.STRING_FACTORY, 
                        "String", 
                        1)
            	);
        // Although the name says float, the descriptor uses DOUBLE_FACTORY and the label "Double",
        // so the value is a Double.
        hash.put(DEFAULT_FLOAT_VALUE, 
                new ValueDescriptor(
	                		DEFAULT_FLOAT_VALUE, 
	                        "0.0", 
	                        SimpleFactory.DOUBLE_FACTORY, 
	                        "Double", 
	                        1)
        		);
        // The cache class is given as a fully qualified class name in a plain String.
        hash.put(CACHE_IMPLEMENTATION, 
            new ValueDescriptor(
            		CACHE_IMPLEMENTATION, 
                "com.ixmevik.cache.TreeMapCache",
                SimpleFactory.STRING_FACTORY, 
                "String", 
                1));
        // The help text gives the unit as bytes: 10000000 is about 10 MB, which fits in an int.
        hash.put(CACHE_MAX_SIZE,
            new ValueDescriptor(
                	CACHE_MAX_SIZE, 
                "10000000", 
                SimpleFactory.INTEGER_FACTORY,
                "Integer", 
                1));
        // Limit on the number of cache elements, 5000 by default, separate from the byte limit
        // above.
        hash.put(CACHE_MAX_ELEMENTS,
            new ValueDescriptor(
	            	CACHE_MAX_ELEMENTS, 
	                "5000", 
	                SimpleFactory.INTEGER_FACTORY,
	                "Integer", 
	                1));
        }
    
    /**
     * Holds the same fifteen keys as hash, each with one help line, so the two tables must be kept
     * in step when a property is added.
     */
    protected static Hashtable helpHash = new Hashtable();
    static {
        helpHash.put(LOG, "The log setup string");
        helpHash.put(FIXED_PATTERN_LOG_PRODUCER, "Switch to use the FixedPatternFormatter");
        helpHash.put(ID_APPLICATION, "The ID_APPLICATION for the web application");
        helpHash.put(LOGIN_CUSTOMER, "The LOGIN_CUSTOMER for the web application");
        helpHash.put(PASSWORD, "The PASSWORD for the web application");
        helpHash.put(DEBUG_COLOR, "The color for debug prints on html pages");
        helpHash.put(DEBUG_PARAM, "The name of the debug parameter in URLs");
        helpHash.put(DEFAULT_INT_VALUE, "The default integer value from MDGObjects");
        helpHash.put(DEFAULT_FORMATTED_VALUE, "The default formatted value from MDGObjects");
        helpHash.put(DEFAULT_USE_DUMMY_QUOTE_VALUE, "The default for whether or not to use a dummy MDGObject for failed embedded quote access");
        helpHash.put(DEFAULT_STRING_VALUE, "The default string value from MDGObjects");
        helpHash.put(DEFAULT_FLOAT_VALUE, "The default float value from MDGObjects");
        helpHash.put(CACHE_IMPLEMENTATION, "The name of the cache class to be used");
        helpHash.put(CACHE_MAX_SIZE, "Maximum size of cache (in byte)");
        helpHash.put(CACHE_MAX_ELEMENTS, "Maximum number of elements in cache");
    }
    
    /**
     * Private, because the class is only a holder of static tables.
     */
    private ServerProperties() {
    }

    public static final ValueDescriptorHash getValueDescriptorHash() {
        return hash;
    }

    /**
     * Returns the built-in help texts; if there are none, tries to load them from HELP_URL.
     */
    public static final Hashtable getHelpHash() {
        // The static block always puts fifteen entries here, so the URL path is reached only if a
        // caller has emptied the returned table.
        if (helpHash.size() > 0) {
            return helpHash;
        }
        // HELP_URL is not one of the registered descriptors, so how it resolves depends on the
        // value passed to getProperty.
        String helpUrl = hash.getProperty("HELP_URL", hash);
        try {
            Properties props = new Properties();
            props.load(new URL(helpUrl).openConnection().getInputStream());
            // A Properties object is a Hashtable, so the loaded texts fit the return type
            // directly.
            return props;
        }
        catch (Exception ex) {
            // Any exception while building the URL or reading from it is logged as a warning, and
            // the empty built-in table is returned.
            if (Log.isWarnEnabled()) 
                Log.warn(ServerProperties.class.getName()+": could not open help from "+helpUrl);
            return helpHash;
        }
    }
}
