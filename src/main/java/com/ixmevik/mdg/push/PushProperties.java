/*
 * Fills two static tables once, when the class is initialized: the static block puts a descriptor
 * (default text, value factory, type name, a trailing number) and a help text under each key. The
 * two getters hand out these same table objects rather than copies, so they are shared by every
 * caller.
 */
package com.ixmevik.mdg.push;

import com.ixmevik.property.ArrayValueDescriptor;
import com.ixmevik.property.SimpleFactory;
import com.ixmevik.property.ValueDescriptor;
import com.ixmevik.property.ValueDescriptorHash;

import java.util.Hashtable;

/**
 * Static registry of the push configuration keys: one ValueDescriptor and one help text per key.
 * Each key constant's value equals its name. PushConfig puts these descriptors in front of the
 * MDGProperties ones.
 */
public class PushProperties
{
	public static final String PUSH_MODE = "PUSH_MODE";
	public static final String PUSH_CLIENT_NAME = "PUSH_CLIENT_NAME";
	public static final String PUSH_SERVER_DELAY = "PUSH_SERVER_DELAY";
	public static final String PUSH_ESTABLISH_TIMEOUT = "PUSH_ESTABLISH_TIMEOUT";
	public static final String LAUNCHER_MODES = "LAUNCHER_MODES";
	public static final String LAUNCHER_PAUSES = "LAUNCHER_PAUSES";

	/**
	 * Mutable and shared: anything put into these tables through the getters is seen by every
	 * later user.
	 */
	protected static ValueDescriptorHash hash = new ValueDescriptorHash("PushProperties");
	protected static Hashtable helpHash = new Hashtable();

	static
	{
		hash.put(PUSH_MODE, new ValueDescriptor(PUSH_MODE, "poll", SimpleFactory.STRING_FACTORY, "String", 2));
		hash.put(PUSH_CLIENT_NAME, new ValueDescriptor(PUSH_CLIENT_NAME, "jmdg", SimpleFactory.STRING_FACTORY, "String", 2));
		// Integer defaults are given as text and turned into numbers by INTEGER_FACTORY;
		// PushSession reads PUSH_ESTABLISH_TIMEOUT with intValue, so a non-numeric setting fails
		// there.
		hash.put(PUSH_SERVER_DELAY, new ValueDescriptor(PUSH_SERVER_DELAY, "1000", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
		hash.put(PUSH_ESTABLISH_TIMEOUT, new ValueDescriptor(PUSH_ESTABLISH_TIMEOUT, "10000", SimpleFactory.INTEGER_FACTORY, "Integer", 2));
		// The two launcher keys use ArrayValueDescriptor with an empty default, so unless
		// configured they hold no list.
		hash.put(LAUNCHER_MODES, new ArrayValueDescriptor(LAUNCHER_MODES, "", SimpleFactory.STRING_FACTORY, "StringArray", 1));
		hash.put(LAUNCHER_PAUSES, new ArrayValueDescriptor(LAUNCHER_PAUSES, "", SimpleFactory.INTEGER_FACTORY, "IntegerArray", 1));

		helpHash.put(PUSH_MODE, "How updates are read: 'poll' (one request per message) or 'push' (one response kept open)");
		helpHash.put(PUSH_CLIENT_NAME, "Name of this client, sent with the connect request");
		helpHash.put(PUSH_SERVER_DELAY, "Milliseconds the server may hold a poll request while no update is pending");
		helpHash.put(PUSH_ESTABLISH_TIMEOUT, "Milliseconds to wait for the push connection to be established");
		helpHash.put(LAUNCHER_MODES, "Comma separated PUSH_MODEs the session launcher tries one after another ('config' keeps PUSH_MODE); the first session that starts wins");
		helpHash.put(LAUNCHER_PAUSES, "Comma separated milliseconds the launcher waits before it starts the next mode; the last one is repeated");
	}

	/**
	 * Private so the class is used only through its static members.
	 */
	private PushProperties()
	{
	}

	public static final ValueDescriptorHash getValueDescriptorHash()
	{
		return hash;
	}

	public static final Hashtable getHelpHash()
	{
		return helpHash;
	}
}
