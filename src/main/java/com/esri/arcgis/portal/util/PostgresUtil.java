package com.esri.arcgis.portal.util;

import com.esri.arcgis.portal.admin.AdminProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives a PostgreSQL server with pg_ctl from the PostgreSQL home's bin directory. PostgreSQL
 * refuses to run as root, so when this process is root the data directory and log directory are
 * given to the DB_OS_USER setting and pg_ctl runs as that user.
 */
public class PostgresUtil {

  private PostgresUtil() {
  }

  /**
   * Stops the server fast and waits for it; a server that isn't running is left as it is.
   */
  public static int stopServer(String dbHomeDir, String dbDir, int port) throws IOException, InterruptedException {
    return pgCtl(dbHomeDir, "stop", "-D", dbDir, "-m", "fast", "-w");
  }

  /**
   * Tells whether a server runs on the data directory, as pg_ctl status reports it.
   */
  public static boolean isServerRunning(String dbHomeDir, String dbDir, int port, String username)
      throws IOException, InterruptedException {
    return pgCtl(dbHomeDir, "status", "-D", dbDir) == 0;
  }

  /**
   * Starts the server on the port, logging to logFile, and waits until it accepts connections.
   */
  public static int startServer(String dbHomeDir, String dbDir, String logFile, int port)
      throws IOException, InterruptedException {
    File logDir = new File(logFile).getAbsoluteFile().getParentFile();
    logDir.mkdirs();
    if (isRoot()) {
      run(Arrays.asList("chown", "-R", AdminProperties.get("DB_OS_USER"), dbDir, logDir.getPath()));
    }
    return pgCtl(dbHomeDir, "start", "-D", dbDir, "-l", logFile, "-o", "-p " + port, "-w");
  }

  private static int pgCtl(String dbHomeDir, String... args) throws IOException, InterruptedException {
    List<String> command = new ArrayList<String>();
    if (isRoot()) {
      command.addAll(Arrays.asList("runuser", "-u", AdminProperties.get("DB_OS_USER"), "--"));
    }
    command.add(dbHomeDir + File.separator + "bin" + File.separator + "pg_ctl");
    command.addAll(Arrays.asList(args));
    return run(command);
  }

  private static int run(List<String> command) throws IOException, InterruptedException {
    Process process = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    return process.waitFor();
  }

  private static boolean isRoot() {
    return !OSUtil.isWindows() && "root".equals(System.getProperty("user.name"));
  }
}
