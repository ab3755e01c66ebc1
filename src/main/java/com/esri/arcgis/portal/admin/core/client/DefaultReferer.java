package com.esri.arcgis.portal.admin.core.client;

/**
 * The referer that requests to federated servers carry by default.
 */
public class DefaultReferer {
  public static final String value = "referer";

  private DefaultReferer() {
  }
}
