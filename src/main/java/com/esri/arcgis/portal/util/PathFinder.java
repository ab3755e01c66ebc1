package com.esri.arcgis.portal.util;

import com.esri.arcgis.portal.admin.AdminProperties;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * The install layout, from the settings in AdminProperties.
 */
public class PathFinder {
  /** The templates copied out of the jar, or null while none are. */
  private static Path extractedTemplateDir;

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
   * Templates are copied by file path, so from a jar the folder is first copied out under TEMP_DIR.
   */
  public static String getTemplateDir() {
    String templateDir = AdminProperties.get("TEMPLATE_DIR");
    if (templateDir == null) {
      URL url = PathFinder.class.getResource("/templates");
      try {
        if (url != null && "jar".equals(url.getProtocol())) {
          templateDir = extractTemplates(url.toURI()).toString();
        } else {
          templateDir = url == null ? null : Paths.get(url.toURI()).toString();
        }
      } catch (URISyntaxException | IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return templateDir;
  }

  /** Copies the templates folder out of the jar to TEMP_DIR/templates, once while that copy stays. */
  private static synchronized Path extractTemplates(URI uri) throws IOException {
    if (extractedTemplateDir == null || !Files.isDirectory(extractedTemplateDir)) {
      Path target = Paths.get(AdminProperties.get("TEMP_DIR"), "templates");
      try (FileSystem jar = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
        FileUtil.copyDir(jar.getPath("/templates"), target, true);
      }
      extractedTemplateDir = target;
    }
    return extractedTemplateDir;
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
