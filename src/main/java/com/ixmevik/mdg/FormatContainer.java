package com.ixmevik.mdg;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The format definitions of a session by format group name, fetched from the server's format
 * list (/system/format_list.csv, list rows NAME;PARENT;MAX;INCLUDE;NUMBER;PATTERN). It expires
 * with that object; FormatProducer then fetches a new one.
 */
class FormatContainer implements MDGConstants {

  static final String FORMAT_LIST_URI = "/system/format_list.csv";

  private Hashtable definitions = new Hashtable();
  private long expires;

  /**
   * Fetches the format list. If that fails, the definitions of previous (if any) are kept and
   * the container counts as expired.
   */
  FormatContainer(MDGSession session, FormatContainer previous) {
    MDGObject list = MDGObject.getInstance(session, FORMAT_LIST_URI + "?VERSION="
        + session.getConfig().getProperty("FORMAT_VERSION"), MDGSession.BYPASS_CACHE_REQUEST);
    if (!list.isValid()) {
      if (LOGGER.isWarnEnabled()) {
        LOGGER.warn(session.getIDString() + " cannot fetch format list: " + list.getStatusCode()
            + ":" + list.getStatusMessage());
      }
      if (previous != null) {
        definitions = previous.definitions;
      }
      return;
    }
    expires = list.getExpiresTime();
    for (int i = 1; i < list.getNumberOfRows(); i++) {
      String parent = list.getRawValue(i, "PARENT");
      if (parent == null || parent.length() == 0) {
        String name = list.getRawValue(i, "NAME");
        definitions.put(name, definition(list, i, subDefinitions(list, name)));
      }
    }
  }

  private static FormatDefinition[] subDefinitions(MDGObject list, String parent) {
    Vector subs = new Vector();
    for (int i = 1; i < list.getNumberOfRows(); i++) {
      if (parent.equals(list.getRawValue(i, "PARENT"))) {
        subs.addElement(definition(list, i, null));
      }
    }
    FormatDefinition[] result = new FormatDefinition[subs.size()];
    subs.copyInto(result);
    return result;
  }

  private static FormatDefinition definition(MDGObject list, int row, FormatDefinition[] subs) {
    String max = list.getRawValue(row, "MAX");
    return new FormatDefinition(list.getRawValue(row, "NAME"),
        max == null || max.length() == 0 ? Double.POSITIVE_INFINITY : Double.parseDouble(max),
        "true".equals(list.getRawValue(row, "INCLUDE")), "true".equals(list.getRawValue(row, "NUMBER")),
        list.getRawValue(row, "PATTERN"), subs);
  }

  /**
   * @return the definition of a format group, or null
   */
  FormatDefinition getDefinition(String group) {
    return group == null ? null : (FormatDefinition) definitions.get(group);
  }

  long getExpiresTime() {
    return expires;
  }
}
