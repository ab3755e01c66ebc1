package com.esri.arcgis.portal.admin.rest;

import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;

/**
 * A failure of a REST operation, with the HTTP status it answers with.
 */
public class AdminRestException extends PortalException {
  private static final long serialVersionUID = 1L;

  private final int status;

  public AdminRestException(int status, AdminLogCode logCode) {
    super(logCode);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
