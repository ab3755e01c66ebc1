package com.esri.arcgis.portal.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Properties bound to a file: loaded from it when it exists and written back by {@link #save()}.
 */
public class EnhancedProperties extends java.util.Properties {
  private static final long serialVersionUID = 1L;

  private final String path;

  public EnhancedProperties(String path) throws IOException {
    this.path = path;
    if (Files.isRegularFile(Paths.get(path))) {
      try (InputStream in = new FileInputStream(path)) {
        load(in);
      }
    }
  }

  public void save() throws IOException {
    save(null);
  }

  /**
   * Writes the properties to the file, with the comment at its top.
   */
  public void save(String comment) throws IOException {
    Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
    try (OutputStream out = new FileOutputStream(path)) {
      store(out, comment);
    }
  }
}
