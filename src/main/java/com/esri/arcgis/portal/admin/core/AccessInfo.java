package com.esri.arcgis.portal.admin.core;

/**
 * The token and referer that a request to a federated server carries.
 */
public class AccessInfo {
  private String token;
  private String referer;

  public String getToken() {
    return token;
  }

  public AccessInfo setToken(String token) {
    this.token = token;
    return this;
  }

  public String getReferer() {
    return referer;
  }

  public AccessInfo setReferer(String referer) {
    this.referer = referer;
    return this;
  }
}
