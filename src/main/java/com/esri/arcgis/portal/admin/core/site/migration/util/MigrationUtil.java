package com.esri.arcgis.portal.admin.core.site.migration.util;

import java.util.Properties;

/**
 * Helpers for reading settings during set-up and upgrade.
 */
public class MigrationUtil {

  private MigrationUtil() {
  }

  /**
   * Returns the trimmed value of the property, or the empty string when it or the properties are
   * missing.
   */
  public static String getProperty(Properties properties, String name) {
    return getProperty(properties, name, true);
  }

  /**
   * Returns the value of the property, trimmed when asked, or the empty string when it or the
   * properties are missing.
   */
  public static String getProperty(Properties properties, String name, boolean trim) {
    String value = properties == null ? null : properties.getProperty(name);
    if (value == null) {
      return "";
    }
    return trim ? value.trim() : value;
  }
}
