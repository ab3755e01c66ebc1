package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.site.migration.util.MigrationUtil;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Helpers for the node's configuration files and directories.
 */
public class ConfigUtil {
  private static final String PORTAL_CONFIG_FILE = "portal-config.properties";

  private ConfigUtil() {
  }

  /**
   * Returns master.node of the content store's nodes properties.
   */
  public static String getMasterNode(ContentStore contentStore) throws IOException {
    EnhancedProperties nodesProperties = contentStore.getNodesProperties();
    if (nodesProperties == null) {
      throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
    }
    return MigrationUtil.getProperty(nodesProperties, "master.node");
  }

  /**
   * Returns temp.dir of portal-config.properties in the config directory, else the TEMP_DIR
   * setting.
   */
  public static String getTempDirFromPortalConfigFile() throws IOException {
    String tempDir = MigrationUtil.getProperty(readPortalConfigFile(), "temp.dir");
    return tempDir.isEmpty() ? AdminProperties.get("TEMP_DIR") : tempDir;
  }

  /**
   * Returns the JSON of content.store in portal-config.properties in the config directory.
   */
  public static JSONObject getContentStoreJsonFromConfigFile() throws IOException {
    return new JSONObject(MigrationUtil.getProperty(readPortalConfigFile(), "content.store"));
  }

  /**
   * Opens the store that the JSON describes; a content store's connectionString names an existing
   * directory.
   */
  public static ContentStore validateAndCreateStore(String type, JSONObject storeJson) {
    String location = storeJson.optString("connectionString");
    if (!"content".equals(type) || !new File(location).isDirectory()) {
      throw new PortalException("Invalid " + type + " store: " + storeJson);
    }
    return new ContentStore(location);
  }

  /** The database directory of this node, from the DB_DIR setting. */
  public static String getDBDir() {
    return AdminProperties.get("DB_DIR");
  }

  /**
   * Sets the mode, written as its octal digits (700 for rwx------), on the path and everything
   * under it.
   */
  public static void chmod(String path, int mode) throws IOException {
    Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
    PosixFilePermission[] all = PosixFilePermission.values();
    int[] digits = {mode / 100 % 10, mode / 10 % 10, mode % 10};
    for (int i = 0; i < 9; i++) {
      if ((digits[i / 3] & (4 >> (i % 3))) != 0) {
        permissions.add(all[i]);
      }
    }
    try (Stream<Path> paths = Files.walk(Paths.get(path))) {
      for (Path p : (Iterable<Path>) paths::iterator) {
        Files.setPosixFilePermissions(p, permissions);
      }
    }
  }

  /**
   * Points the server's log directory in postgresql.conf of the data directory at
   * logDir/database.
   */
  public static void updatePGSQLConf(String dbDir, String logDir) throws IOException {
    Path conf = Paths.get(dbDir, "postgresql.conf");
    String logDirectory = (logDir + File.separator + "database").replace('\\', '/');
    List<String> lines = new ArrayList<String>();
    for (String line : Files.readAllLines(conf, StandardCharsets.UTF_8)) {
      if (!line.trim().startsWith("log_directory")) {
        lines.add(line);
      }
    }
    lines.add("log_directory = '" + logDirectory + "'");
    Files.write(conf, lines, StandardCharsets.UTF_8);
  }

  /**
   * Writes an address in the form that pg_hba.conf takes: an IPv4 address with /32, an IPv6
   * address with /128; a host name or a range as it is.
   */
  public static String normalizePGClientIP(String host) {
    if (host == null || host.contains("/")) {
      return host;
    }
    if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
      return host + "/32";
    }
    return host.contains(":") ? host + "/128" : host;
  }

  /**
   * Sets one property in a properties file, keeping the others, with the comment at its top.
   */
  public static void setProperty(String file, String name, String value, String comment) throws IOException {
    EnhancedProperties properties = new EnhancedProperties(file);
    properties.setProperty(name, value);
    properties.save(comment);
  }

  /** Formats milliseconds as hours, minutes, seconds and milliseconds, "h:mm:ss.SSS". */
  public static String getTime(long millis) {
    return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
        millis % 1000);
  }

  private static EnhancedProperties readPortalConfigFile() throws IOException {
    return new EnhancedProperties(PathFinder.getConfigDir() + File.separator + PORTAL_CONFIG_FILE);
  }
}
