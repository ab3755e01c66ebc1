package com.esri.arcgis.portal.util;

import com.esri.arcgis.portal.admin.AdminProperties;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

/**
 * The install layout, from the settings in AdminProperties.
 */
public class PathFinder {

  private PathFinder() {
  }

  /** The PostgreSQL home; its programs are under bin/. */
  public static String getDBHomeDir() {
    return AdminProperties.get("DB_HOME_DIR");
  }

  /** The runtime directory that the scripts made from templates run programs from. */
  public static String getRuntimeDir() {
    return AdminProperties.get("RUNTIME_DIR");
  }

  public static String getConfigDir() {
    return AdminProperties.get("CONFIG_DIR");
  }

  /**
   * The template directory: the TEMPLATE_DIR setting, else the templates folder on the class path.
   */
  public static String getTemplateDir() {
    String templateDir = AdminProperties.get("TEMPLATE_DIR");
    if (templateDir == null) {
      URL url = PathFinder.class.getResource("/templates");
      try {
        templateDir = url == null ? null : Paths.get(url.toURI()).toString();
      } catch (URISyntaxException e) {
        throw new IllegalStateException(e);
      }
    }
    return templateDir;
  }

  /** The directory of files that the installer wrote with the machine's values filled in. */
  public static String getTokenizedFilesDir(boolean isTemplate) {
    return isTemplate ? getTemplateDir() : getConfigDir() + File.separator + "tokenized";
  }

  public static String getGwConfigPropertiesFilePath() {
    return getConfigDir() + File.separator + "gw-config.properties";
  }

  public static String addScriptExtension(String name) {
    return name + (OSUtil.isWindows() ? ".bat" : ".sh");
  }
}
