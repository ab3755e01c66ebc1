package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * How to reach the site's config store: a JSON object with connectionString (a JDBC URL naming one
 * or more servers), username and password.
 */
public class ConfigStoreConnection extends JSONObject {

  public ConfigStoreConnection(String json) {
    super(json);
  }
}
