/*
 * Mutable holder for an upgrade's result status, which stays null until setStatus is called.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.ResponseStatus;

/**
 * The outcome of an upgrade.
 */
public class MigrationResponse {
  private ResponseStatus status;

  public ResponseStatus getStatus() {
    return status;
  }

  public void setStatus(ResponseStatus status) {
    this.status = status;
  }
}
