package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A federated server's JSON answer, as received.
 */
public class ServerSecurityConfigJson extends JSONObject {

  public ServerSecurityConfigJson(String json) {
    super(json);
  }
}
