package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Replaces placeholders in a file: every occurrence of each placeholder is replaced, and
 * {@link #write()} stores the result in the same file.
 */
public class TemplateEditor {
  private final Path path;
  private String content;

  public TemplateEditor(String path) throws IOException {
    this.path = Paths.get(path);
    this.content = new String(Files.readAllBytes(this.path), StandardCharsets.UTF_8);
  }

  public TemplateEditor replace(String placeholder, String value) {
    content = content.replace(placeholder, value);
    return this;
  }

  public void write() throws IOException {
    Files.write(path, content.getBytes(StandardCharsets.UTF_8));
  }
}
