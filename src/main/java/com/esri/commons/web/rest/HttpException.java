package com.esri.commons.web.rest;

import java.util.List;

/**
 * An error answered by a REST endpoint: its code, message and details.
 */
public class HttpException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private final int errorCode;
  private final List<String> details;

  public HttpException(int errorCode, String message, List<String> details) {
    super(message);
    this.errorCode = errorCode;
    this.details = details;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public List<String> getDetails() {
    return details;
  }
}
