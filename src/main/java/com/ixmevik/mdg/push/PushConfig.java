package com.ixmevik.mdg.push;

import com.ixmevik.mdg.MDGConfig;
import com.ixmevik.mdg.MDGConfigException;
import com.ixmevik.mdg.MDGProperties;
import com.ixmevik.property.HashPropertyGetter;
import com.ixmevik.property.PropertyGetter;
import com.ixmevik.property.ValueContainer;
import com.ixmevik.property.ValueDescriptorHash;

import java.util.Enumeration;

/**
 * The settings of a PushSession: a snapshot of the Java system properties named like a key of
 * MDGProperties or PushProperties (e.g. java -DCHOST_LIST=localhost ...), then the given source,
 * then the defaults and descriptors of PushProperties and MDGProperties.
 */
public class PushConfig extends MDGConfig {

  private static final ValueDescriptorHash[] HASHES = { MDGProperties.getValueDescriptorHash(),
      PushProperties.getValueDescriptorHash() };

  protected PushConfig(PropertyGetter src) {
    super("PushConfig", new ValueContainer("push", system(), src, PushProperties.getValueDescriptorHash()),
        MDGProperties.getValueDescriptorHash());
  }

  /**
   * The defaults, overridden by the system properties.
   */
  public static PushConfig getPushConfig() {
    return new PushConfig(new HashPropertyGetter("defaults"));
  }

  /**
   * @throws MDGConfigException if a value of an MDGProperties or PushProperties key cannot be
   *         converted to its type, e.g. PUSH_SERVER_DELAY=soon
   */
  public static PushConfig getPushConfig(PropertyGetter src) throws MDGConfigException {
    PushConfig config = new PushConfig(src);
    for (int i = 0; i < HASHES.length; i++) {
      for (Enumeration keys = HASHES[i].keys(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        if (config.getProperty(key) != null && config.getValue(key) == null)
          throw new MDGConfigException(key + "=" + config.getProperty(key));
      }
    }
    return config;
  }

  /**
   * Changes a setting of this config, e.g. AUTH_ID_NAME; an empty value is ignored.
   */
  public void setProperty(String key, String value) {
    setPropertyAndValue(key, value);
  }

  private static HashPropertyGetter system() {
    HashPropertyGetter system = new HashPropertyGetter("system");
    for (int i = 0; i < HASHES.length; i++) {
      for (Enumeration keys = HASHES[i].keys(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        if (System.getProperty(key) != null)
          system.put(key, System.getProperty(key));
      }
    }
    return system;
  }
}
