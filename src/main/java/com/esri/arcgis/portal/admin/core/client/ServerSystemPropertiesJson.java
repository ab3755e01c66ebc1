package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A federated server's JSON answer, as received.
 */
public class ServerSystemPropertiesJson extends JSONObject {

  public ServerSystemPropertiesJson(String json) {
    super(json);
  }
}
