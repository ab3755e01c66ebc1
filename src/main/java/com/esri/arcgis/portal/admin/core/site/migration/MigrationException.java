/*
 * Unchecked exception for a failed site upgrade, with an optional cause that keeps the underlying
 * error's stack trace.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * A failure of a site upgrade.
 */
public class MigrationException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public MigrationException(String message) {
    super(message);
  }

  public MigrationException(String message, Throwable cause) {
    super(message, cause);
  }
}
