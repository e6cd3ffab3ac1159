/*
 * Chooses and builds an MDGSession from the login values held in a ValueContainer. createSession
 * checks the available values in a fixed order, and the first complete set decides which static
 * factory to call on a session class loaded by name. Each factory name is built from a fixed stem,
 * the caller's prefix and a suffix for the kind of credential. The two private finders look a
 * factory up by exact parameter types, either config plus three Strings or config alone, and
 * createSession invokes it with no receiver. main fills a container by hand and prints the class
 * of the session it gets back.
 */
package com.ixmevik.mdg.apps;

import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGSession;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.ValueContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Login {

    protected MDGSession session;
    private ValueContainer valueContainer;
    private MDGConfig config;
    
    public Login ( ValueContainer valueContainer, MDGConfig config ) {
        this.valueContainer = valueContainer;
        this.config = config;
    }
    
    /**
     * Returns the session from the first branch that matches and throws MDGConfigException when
     * none does. Reflection failures pass out unchanged: a missing factory gives
     * NoSuchMethodException, and an exception thrown inside a factory arrives wrapped in
     * InvocationTargetException.
     */
    protected MDGSession createSession( String prefix ) throws MDGConfigException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
	MDGSession mdgSession;
	Method loginMethod;
        // The class is resolved by name on every call, so it must be loadable only when a session
        // is made; otherwise ClassNotFoundException is thrown.
        Class sessionClass = Class.forName("com.ixmevik.mdg.push.PushSession");
        // Branch order settles overlaps: with id_application, login and password all set, this
        // branch wins even if login_user, email or customer_identifier are set as well.
        if ( valueContainer.getProperty ( LoginProperties.id_application )!= null && valueContainer.getProperty( LoginProperties.login ) != null && valueContainer.getProperty( LoginProperties.password ) != null ) {
	    loginMethod = findLoginFactoryMethod(
		    "get" + prefix + "Instance",
		    sessionClass);
	    // A null receiver works only for static factories; the arguments follow the order config,
	    // application id, credential, password that findLoginFactoryMethod declares.
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config,
		    valueContainer.getProperty( LoginProperties.id_application ),
		    valueContainer.getProperty( LoginProperties.login ),
		    valueContainer.getProperty( LoginProperties.password )
	    });
        } else if ( valueContainer.getProperty ( "AUTH_ID_NAME" ) != null && valueContainer.getProperty( "AUTH_ID_VALUE" ) != null
		&& !( valueContainer.getProperty( LoginProperties.zid ) != null && valueContainer.booleanValue( LoginProperties.force_config, false ) ) ) {
	    // AUTH_ID_NAME and AUTH_ID_VALUE only select this branch; the factory receives nothing but
	    // config. A zid with force_config is left to the zid branch.
	    loginMethod = findConfigFactoryMethod(
		    "get" + prefix + "Instance",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.id_application )!= null && valueContainer.getProperty( LoginProperties.login_user ) != null && valueContainer.getProperty( LoginProperties.password ) != null ) {
	    // Reached only when login is missing but login_user is set; with prefix P the method
	    // looked up is getUserPInstanceByLogin.
	    loginMethod = findLoginFactoryMethod(
		    "getUser" + prefix + "InstanceByLogin",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config,
		    valueContainer.getProperty( LoginProperties.id_application ),
		    valueContainer.getProperty( LoginProperties.login_user ),
		    valueContainer.getProperty( LoginProperties.password )
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.id_application )!= null && valueContainer.getProperty( LoginProperties.email ) != null && valueContainer.getProperty( LoginProperties.password ) != null ) {
	    // Same four-argument shape, with email as the credential; used when both login and
	    // login_user are missing.
	    loginMethod = findLoginFactoryMethod(
		    "getUser" + prefix + "InstanceByEmail",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config,
		    valueContainer.getProperty( LoginProperties.id_application ),
		    valueContainer.getProperty( LoginProperties.email ),
		    valueContainer.getProperty( LoginProperties.password )
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.id_application )!= null && valueContainer.getProperty( LoginProperties.customer_identifier ) != null && valueContainer.getProperty( LoginProperties.password ) != null ) {
	    // customer_identifier with a password uses the four-parameter form of this factory name.
	    loginMethod = findLoginFactoryMethod(
		    "getUser" + prefix + "InstanceByCustomerIdentifier",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config,
		    valueContainer.getProperty( LoginProperties.id_application ),
		    valueContainer.getProperty( LoginProperties.customer_identifier ),
		    valueContainer.getProperty( LoginProperties.password ),
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.id_application )!= null && valueContainer.getProperty( LoginProperties.customer_identifier ) != null ) {
	    // Without a password the same factory name is looked up directly as a three-parameter
	    // overload (config and two Strings), so both overloads are needed on the session class.
	    loginMethod = sessionClass.getMethod(
		    "getUser" + prefix + "InstanceByCustomerIdentifier",
		    new Class[]{
			config.getClass(),
			String.class,
			String.class
		    });
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config,
		    valueContainer.getProperty( LoginProperties.id_application ),
		    valueContainer.getProperty( LoginProperties.customer_identifier ),
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.xid ) != null ) {
	    // An xid alone selects the plain factory taking only config, the same call as the AUTH_ID
	    // branch; the xid value is not passed to it.
	    loginMethod = findConfigFactoryMethod(
		    "get" + prefix + "Instance",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config
	    });
        } else if ( valueContainer.getProperty ( LoginProperties.zid ) != null ) {
	    // force_config is read as a boolean defaulting to false; true selects the ByZID factory,
	    // otherwise zid falls back to the plain factory, and both receive only config.
	    if(valueContainer.booleanValue( LoginProperties.force_config, false ))
	    loginMethod = findConfigFactoryMethod(
		    "getUser" + prefix + "InstanceByZID",
		    sessionClass);
	    else
	    loginMethod = findConfigFactoryMethod(
		    "get" + prefix + "Instance",
		    sessionClass);
	    mdgSession = (MDGSession) loginMethod.invoke(null, new Object[]{
		    config
	    });
        } else
	    throw new MDGConfigException("No acceptable Login Config");
	
	return mdgSession;
    }

    /**
     * getMethod matches parameter types exactly and finds public methods only, so the lookup uses
     * the config's runtime class; a factory declared with a supertype of that class is not found.
     */
    private Method findLoginFactoryMethod(
	    String methodName,
	    Class sessionClass)
    throws NoSuchMethodException {
	return sessionClass.getMethod(
		methodName,
		new Class[]{
		    config.getClass(),
		    String.class,
		    String.class,
		    String.class	
		});
    }

    /**
     * Same exact-type lookup, with config as the only parameter.
     */
    private Method findConfigFactoryMethod(
	    String methodName,
	    Class sessionClass)
    throws NoSuchMethodException {
	return sessionClass.getMethod(
		methodName,
		new Class[]{
		    config.getClass()
		});
    }
    
    /**
     * Fills a hash-backed getter with id_application, login and password, wraps it in a
     * ValueContainer, and prints the class name of the created session or the stack trace of any
     * failure.
     */
    public static void main(String arg[] ) {
        HashPropertyGetter hashPropertyGetter = new HashPropertyGetter("hash");
        hashPropertyGetter.put( LoginProperties.id_application, "YOUR_ID_APPLICATION" );
        hashPropertyGetter.put( LoginProperties.login, "YOUR_LOGIN" );
        hashPropertyGetter.put( LoginProperties.password, "YOUR_PASSWORD" );
        ValueContainer valueContainer = new ValueContainer ( "vc1", hashPropertyGetter );
        MDGSessionLogin login = new MDGSessionLogin( valueContainer, MDGConfig.getMDGConfig() );
        try {
            MDGSession mdgSession = login.createSession ();
            System.out.println( "created MDGSession:" + mdgSession.getClass().getName() );
        } catch ( Exception ex ) {
            System.out.println ( "ex in main" );
            ex.printStackTrace();
        }
    }
    
}
