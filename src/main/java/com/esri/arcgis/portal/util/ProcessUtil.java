package com.esri.arcgis.portal.util;

import java.io.File;

/**
 * Builds processes that run scripts through the system shell.
 */
public class ProcessUtil {

  private ProcessUtil() {
  }

  /**
   * Returns a builder that runs the script through the shell (cmd.exe on Windows) in the directory.
   */
  public static ProcessBuilder generateShellProcessBuilder(String directory, String script) {
    ProcessBuilder builder = OSUtil.isWindows() ? new ProcessBuilder("cmd.exe", "/c", script)
        : new ProcessBuilder("/bin/sh", "-c", script);
    return builder.directory(new File(directory));
  }
}
