package com.esri.arcgis.discovery.util;

import com.esri.arcgis.portal.admin.AdminProperties;

import java.io.File;

/**
 * Locates the service's log, settings and statistics directories under the LOG_DIR and
 * CONFIG_DIR settings.
 */
public class PathLocator {

  private PathLocator() {
  }

  public static String getDefaultLogHomeDir() {
    return AdminProperties.get("LOG_DIR");
  }

  public static String getEtcDir(boolean create) {
    File etcDir = new File(AdminProperties.get("CONFIG_DIR"), "etc");
    if (create) {
      etcDir.mkdirs();
    }
    return etcDir.getPath();
  }

  public static String getDefaultStatsDir() {
    return AdminProperties.get("LOG_DIR") + File.separator + "stats";
  }
}
