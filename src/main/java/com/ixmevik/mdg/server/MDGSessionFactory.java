/*
 * Lazily builds one MDGSession and keeps it in a static field shared by every caller. The
 * property-file overload reads the file, sets up logging from it, turns it into an MDGConfig and
 * hands that to the config overload, which creates the session. Both creating overloads lock on
 * the class, so two threads calling at the same time cannot each build a session.
 */
package com.ixmevik.mdg.server;

import com.ixmevik.log.Level;
import com.ixmevik.log.Logger;
import com.ixmevik.log.PerThreadAppender;
import com.ixmevik.log.Setup;
import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.property.PropertiesGetter;

import java.io.IOException;

/**
 * Creates and holds the shared MDGSession.
 */
public class MDGSessionFactory {
    /**
     * Constructor for MDGSessionFactory
     */
    private MDGSessionFactory() { /*EMPTY*/ }

    public static final MDGSession getSession(String propFile) throws MDGConfigException, IOException {
        // With createNew false, an existing session is returned as it is and propFile is not even
        // read.
        return getSession(propFile, false);
    }

    public static final synchronized MDGSession getSession(String propFile, boolean createNew) throws MDGConfigException, IOException {
        // Every later step, including the logging setup, runs only when a session must be built.
        if (session == null || createNew) {
            // allow higher number of open connections
            System.setProperty("http.maxConnections", "100");

        	PropertiesGetter config = new PropertiesGetter(propFile);
            try {
            	// First, setup the log environment for the Log console 
                Setup.enableLogLog(Level.DEBUG);
                Setup.propertySetup(config);
                Logger.getRoot().addAppender(new PerThreadAppender());
                // The log-log level is DEBUG only while the properties are applied, and is set
                // back to ERROR afterwards.
                Setup.enableLogLog(Level.ERROR);
            }
            catch (Exception e) {
                // A failure in the logging setup is only printed, and session creation goes on.
                e.printStackTrace();
            }
            if (createNew) {
                // The old session is closed before it is replaced, whereas the config overload
                // with overwrite true replaces it without closing it.
                if (session != null) session.close();
                session = null;
            }
            // The session is null here on both paths, so passing true simply makes the config
            // overload build a new one.
            session = getSession(MDGConfig.getMDGConfig(config), true);
        }
        return session;
    }

    public static final synchronized MDGSession getSession(MDGConfig config, boolean overwrite) throws MDGConfigException {
        if (session == null || overwrite) {
        	String
        		appId = config.getProperty( "ID_APPLICATION" ),
        		user = config.getProperty( "LOGIN_CUSTOMER" ),
        		pass = config.getProperty( "PASSWORD" );
        	
        	// The credential form of getInstance is used only when all three keys have values; if
        	// any is missing, only the config is passed.
        	if (appId != null && user != null && pass != null) {
				session = MDGSession.getInstance(
	        		config,
	        		appId,
	        		user,
	        		pass
	        	);
	        } else {
				session = MDGSession.getInstance( config );
	        }
        }
        return session;
    }

    /**
     * Written only inside the two synchronized overloads, so reads and replacements are guarded by
     * the class lock.
     */
    private static MDGSession session = null;
}
