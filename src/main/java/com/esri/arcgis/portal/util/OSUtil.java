/*
 * Reports Windows when the os.name system property starts with windows, ignoring case.
 */
package com.esri.arcgis.portal.util;

/**
 * Operating system checks.
 */
public class OSUtil {

  private OSUtil() {
  }

  public static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase().startsWith("windows");
  }
}
