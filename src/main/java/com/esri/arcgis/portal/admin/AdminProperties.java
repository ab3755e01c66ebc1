package com.esri.arcgis.portal.admin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The administration service's settings, read from admin.properties on the class path. A system
 * property of the same name takes the place of a value, so that a run can point a setting at its
 * machine.
 */
public class AdminProperties {
  private static final Properties properties = new Properties();

  static {
    try (InputStream in = AdminProperties.class.getResourceAsStream("/admin.properties")) {
      if (in != null) {
        properties.load(in);
      }
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private AdminProperties() {
  }

  public static String get(String name) {
    return System.getProperty(name, properties.getProperty(name));
  }
}
