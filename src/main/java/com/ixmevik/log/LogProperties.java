package com.ixmevik.log;

import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.util.Hashtable;

/**
 * Static registry of the options read by Setup.propertySetup: one ValueDescriptor and one help
 * text per key.
 */
public class LogProperties {
    public static final String LOG = "LOG";

    protected static ValueDescriptorHash hash = new ValueDescriptorHash("LogProperties");
    static {
        // Level 1 (ERROR), the root's own start level, like the LOG default of ServerProperties.
        // It must not be empty: MDGTest copies its "log" option to LOG only if LOG has a value.
        hash.put(LOG, new ValueDescriptor(LOG, "1", SimpleFactory.STRING_FACTORY, "String", 2));
    }

    protected static Hashtable helpHash = new Hashtable();
    static {
        helpHash.put(LOG, "The log setup string: levels[;Appender[:arg][|Formatter[:arg]]]..., "
                          + "e.g. 'INFO,mdg=DEBUG;FileAppender:mdg.log|FixedPatternFormatter:{1} {2}: {3}'"
                          + " (see com.ixmevik.log.Setup)");
    }

    private LogProperties() {
    }

    /**
     * Returns the shared registry itself, not a copy.
     */
    public static final ValueDescriptorHash getValueDescriptorHash() {
        return hash;
    }

    /**
     * Returns the shared help table itself, not a copy.
     */
    public static final Hashtable getHelpHash() {
        return helpHash;
    }
}
