package com.esri.arcgis.discovery.logging;

/**
 * Hands out the loggers of the administration service.
 */
public class LoggerFactory {
  private static final Logger portalAdminLogger = new Logger(java.util.logging.Logger.getLogger("portal.admin"));

  private LoggerFactory() {
  }

  /**
   * Returns the administration logger. The directories name where a host's logging set-up keeps
   * its logs, its settings and its statistics; the records go to java.util.logging, which that
   * set-up configures.
   */
  public static Logger getPortalAdminLogger(String logHomeDir, String etcDir, String statsDir) {
    return portalAdminLogger;
  }
}
