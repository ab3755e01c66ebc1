package com.esri.arcgis.portal.admin.core.license;

/**
 * An app licensed to the site: its item ID and its app ID.
 */
public class LicensedApp {
  private final String itemId;
  private final String appId;

  public LicensedApp(String itemId, String appId) {
    this.itemId = itemId;
    this.appId = appId;
  }

  public String getItemId() {
    return itemId;
  }

  public String getAppId() {
    return appId;
  }
}
