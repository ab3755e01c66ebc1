/*
 * Reads and writes the site's shared settings as files directly under one root directory, and also
 * reads the JSON ones from an upgrade backup directory. Reads return null when a file is absent,
 * so callers must handle a store that is not yet set up; writes create the root first, so they
 * work on a fresh store. Properties files go through EnhancedProperties; JSON files are UTF-8 text
 * handled by JSONObject.
 */
package com.esri.arcgis.portal.admin.core.store.content;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.util.EnhancedProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The site's content store: a directory holding the properties and JSON settings that every node
 * of the site shares.
 */
public class ContentStore implements AutoCloseable {
  /**
   * File names under the root; the backup getters look these JSON names up in the backup directory
   * instead.
   */
  private static final String NODES_PROPERTIES = "nodes.properties";
  private static final String HA_CONFIG_PROPERTIES = "haConfig.properties";
  private static final String PORTAL_CONFIG_PROPERTIES = "portal-config.properties";
  private static final String PROPERTIES_JSON = "properties.json";
  private static final String ACCOUNT_SETTINGS_JSON = "accountSettings.json";
  private static final String ACCOUNT_CONFIG_SETTINGS_JSON = "accountConfigSettings.json";

  private final Path root;

  public ContentStore(String rootDir) {
    this.root = Paths.get(rootDir);
  }

  /** The nodes properties (master.node, standby.nodes), or null when the store has none. */
  public EnhancedProperties getNodesProperties() throws IOException {
    return readProperties(NODES_PROPERTIES);
  }

  public void saveNodesProperties(EnhancedProperties properties) throws IOException {
    // Creating the root first lets a save succeed before configureInitialPortalContent has run.
    Files.createDirectories(root);
    try (OutputStream out = new FileOutputStream(root.resolve(NODES_PROPERTIES).toFile())) {
      properties.store(out, null);
    }
  }

  /** The high-availability settings (master.node, standby.nodes, replication.*), or null. */
  public EnhancedProperties getPortalHAConfigProperties() throws IOException {
    return readProperties(HA_CONFIG_PROPERTIES);
  }

  public EnhancedProperties getPortalConfigProperties() throws IOException {
    return readProperties(PORTAL_CONFIG_PROPERTIES);
  }

  public JSONObject getPropertiesJson() throws IOException {
    return readJson(root, PROPERTIES_JSON);
  }

  public void SavePropertiesJson(JSONObject json) throws IOException {
    // Replaces the whole file with the given JSON; nothing already stored is merged in.
    writeJson(PROPERTIES_JSON, json);
  }

  public JSONObject getAccountSettings() throws IOException {
    return readJson(root, ACCOUNT_SETTINGS_JSON);
  }

  public void SaveAccountSettings(JSONObject json) throws IOException {
    writeJson(ACCOUNT_SETTINGS_JSON, json);
  }

  public JSONObject getAccountConfigSettings() throws IOException {
    return readJson(root, ACCOUNT_CONFIG_SETTINGS_JSON);
  }

  public void SaveAccountConfigSettings(JSONObject json) throws IOException {
    writeJson(ACCOUNT_CONFIG_SETTINGS_JSON, json);
  }

  /** The properties JSON of the upgrade backup in the given directory, or null. */
  public JSONObject getUpgradeBackupPropertiesJson(String backupLocation) throws IOException {
    // Resolved against the backup directory rather than the store's root.
    return readJson(Paths.get(backupLocation), PROPERTIES_JSON);
  }

  public JSONObject getUpgradeBackupAccountSettings(String backupLocation) throws IOException {
    return readJson(Paths.get(backupLocation), ACCOUNT_SETTINGS_JSON);
  }

  public JSONObject getUpgradeBackupAccountConfigSettings(String backupLocation) throws IOException {
    return readJson(Paths.get(backupLocation), ACCOUNT_CONFIG_SETTINGS_JSON);
  }

  /** Creates the store's directory. */
  public void configureInitialPortalContent(boolean isUpgrade) throws IOException {
    Files.createDirectories(root);
  }

  /** Writes the site's JSON settings that the store doesn't have yet, empty. */
  public void configurePortalSiteContent() throws IOException {
    // An existing file is left as it is, so calling this again never overwrites stored settings.
    for (String name : new String[] {PROPERTIES_JSON, ACCOUNT_SETTINGS_JSON, ACCOUNT_CONFIG_SETTINGS_JSON}) {
      if (!Files.exists(root.resolve(name))) {
        writeJson(name, new JSONObject());
      }
    }
  }

  /**
   * The store holds no open resources, so closing does nothing; it only lets callers use
   * try-with-resources.
   */
  @Override
  public void close() {
  }

  private EnhancedProperties readProperties(String name) throws IOException {
    File file = root.resolve(name).toFile();
    // The isFile check turns a missing file, or a directory of that name, into null;
    // EnhancedProperties alone would return empty properties instead.
    return file.isFile() ? new EnhancedProperties(file.getPath()) : null;
  }

  private static JSONObject readJson(Path dir, String name) throws IOException {
    Path file = dir.resolve(name);
    // Only a regular file is read, decoded as UTF-8; anything else yields null.
    return Files.isRegularFile(file) ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
        : null;
  }

  private void writeJson(String name, JSONObject json) throws IOException {
    Files.createDirectories(root);
    // Files.write truncates an existing file before writing, so the old content is fully replaced.
    Files.write(root.resolve(name), json.toString().getBytes(StandardCharsets.UTF_8));
  }
}
