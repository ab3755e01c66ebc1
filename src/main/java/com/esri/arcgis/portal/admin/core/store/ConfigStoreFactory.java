/*
 * Builds a config store connection from a file's whole content, decoded as UTF-8 JSON; a missing
 * or unreadable file fails with the I/O exception.
 */
package com.esri.arcgis.portal.admin.core.store;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads config store connections.
 */
public class ConfigStoreFactory {

  private ConfigStoreFactory() {
  }

  public static ConfigStoreConnection readConnectionFromDisk(String path) throws Exception {
    return new ConfigStoreConnection(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
  }
}
