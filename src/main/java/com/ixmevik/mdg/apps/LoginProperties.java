/*
 * Defines the key names for login values, plus a descriptor table and a help-text table that are
 * filled once when the class is initialised. Login reads these keys from a ValueContainer.
 * getValueDescriptorHash exposes the descriptors, and getHelpHash returns the built-in help texts
 * or, if that table is empty, loads texts from a URL.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.log.Log;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;

public class LoginProperties  {
    
    public static final String id_application = "id_application";
    public static final String login_user = "login_user";
    public static final String email = "email";
    public static final String customer_identifier = "customer_identifier";
    public static final String password = "password";
    public static final String login = "login";
    public static final String xid = "xid";
    public static final String zid = "zid";
    public static final String force_config = "force_config";
    public static final String login_props = "login_props";
    /**
     * Maps each key to a ValueDescriptor: every entry is a String with an empty default except
     * force_config, which is a Boolean defaulting to "false".
     */
    protected static ValueDescriptorHash hash;
    /**
     * Maps each key to a one-line help text; getHelpHash returns it directly while it has entries.
     */
    protected static Hashtable helpHash;
    
    /**
     * Private constructor, so the class is used only through its static members.
     */
    private LoginProperties() {
    }
    
    public static final ValueDescriptorHash getValueDescriptorHash() {
        return hash;
    }

    /**
     * The URL is consulted only when helpHash is empty; otherwise the built-in table is returned
     * as it is.
     */
    public static final Hashtable getHelpHash() {
        if ( helpHash.size() > 0 )
            return helpHash;
        // HELP_URL is resolved through hash, with hash also passed as the second argument; a null
        // or malformed value fails in new URL and ends in the catch below.
        String helpUrl = hash.getProperty( "HELP_URL", hash );
        try {
            Properties properties = new Properties();
            URL url = new URL( helpUrl );
            URLConnection urlConnection = url.openConnection();
            try ( InputStream inputStream = urlConnection.getInputStream() ) {
                properties.load( inputStream );
            }
            // The loaded Properties, a Hashtable subclass, is returned without being stored, so
            // every call made while helpHash is empty reads the URL again.
            return properties;
        } catch ( Exception ex ) {
            // Any failure only logs a warning and falls through to return the empty helpHash.
            if ( Log.isWarnEnabled() )
                Log.warn ( LoginProperties.class.getName() + ": could not open help from " + helpUrl );
        }
        return helpHash;
    }
    
    static {
        // Runs at class initialisation, so both tables are filled before any static method here
        // can be called.
        hash = new ValueDescriptorHash( "LoginProperties" );
        hash.put ( id_application, new ValueDescriptor ( id_application, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( login_user, new ValueDescriptor ( login_user, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( email, new ValueDescriptor ( email, "", SimpleFactory.STRING_FACTORY, "String", 2 ) );
        hash.put ( customer_identifier, new ValueDescriptor ( customer_identifier, "", SimpleFactory.STRING_FACTORY, "String", 2 ) );
        hash.put ( password, new ValueDescriptor ( password, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( login, new ValueDescriptor ( login, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( xid, new ValueDescriptor ( xid, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( zid, new ValueDescriptor ( zid, "", SimpleFactory.STRING_FACTORY, "String", 3 ) );
        hash.put ( force_config, new ValueDescriptor ( force_config, "false", SimpleFactory.BOOLEAN_FACTORY, "Boolean", 2 ) );
        hash.put ( login_props, new ValueDescriptor ( login_props, "", SimpleFactory.STRING_FACTORY, "String", 2 ) );
        
        helpHash = new Hashtable();
        helpHash.put( id_application,   "Login info: identifier of the application");
        helpHash.put( login_user,   "Login info: user LOGIN value");
        helpHash.put( email,   "Login info: user's email address");
        helpHash.put( customer_identifier,   "Login info: user's customer identifier");
        helpHash.put( password,   "Login info: the password");
        helpHash.put( login,   "Login info: customer login");
        helpHash.put( xid,   "Login info: an XID");
        helpHash.put( zid,   "Login info: a ZID");
        helpHash.put(force_config,   "Login info: force requesting session configuration, even if a ZID is provided");
        helpHash.put( login_props,   "Login info: properties file that stores login properties");
	
    }

}
