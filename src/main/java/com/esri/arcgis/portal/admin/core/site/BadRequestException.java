package com.esri.arcgis.portal.admin.core.site;

/**
 * A request that can't be served as it was made, with the details of why.
 */
public class BadRequestException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private final String[] details;

  public BadRequestException(String message, Throwable cause, String[] details) {
    super(message, cause);
    this.details = details;
  }
}
