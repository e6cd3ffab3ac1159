package com.ixmevik.mdg;

import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.ImmutableValueContainer;
import com.ixmevik.property.PropertyGetter;
import com.ixmevik.property.ValueDescriptorHash;

import java.util.Enumeration;

/**
 * The settings of an MDGSession: a snapshot of the given source in front of the defaults and
 * descriptors of MDGProperties, which turn the texts into typed values.
 */
public class MDGConfig extends ImmutableValueContainer {

	protected MDGConfig(String parentName, PropertyGetter p1, PropertyGetter p2) {
		super(parentName, p1, p2);
	}

	/**
	 * The defaults of MDGProperties, overridden by the system properties named like its keys,
	 * e.g. java -DCHOST_LIST=localhost -DCPORT_LIST=8089 ...
	 */
	public static MDGConfig getMDGConfig() {
		ValueDescriptorHash hash = MDGProperties.getValueDescriptorHash();
		HashPropertyGetter system = new HashPropertyGetter("system");
		for (Enumeration keys = hash.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = System.getProperty(key);
			if (value != null)
				system.put(key, value);
		}
		return new MDGConfig("MDGConfig", system, hash);
	}

	/**
	 * The settings of src in front of the MDGProperties defaults.
	 *
	 * @throws MDGConfigException if a value of an MDGProperties key cannot be converted to its
	 *         type, e.g. REQUEST_TIMEOUT=soon
	 */
	public static MDGConfig getMDGConfig(PropertyGetter src) throws MDGConfigException {
		ValueDescriptorHash hash = MDGProperties.getValueDescriptorHash();
		MDGConfig config = new MDGConfig("MDGConfig", src, hash);
		for (Enumeration keys = hash.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			if (config.getProperty(key) != null && config.getValue(key) == null)
				throw new MDGConfigException(key + "=" + config.getProperty(key));
		}
		return config;
	}
}
