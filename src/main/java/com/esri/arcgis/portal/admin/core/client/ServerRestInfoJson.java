package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A federated server's JSON answer, as received.
 */
public class ServerRestInfoJson extends JSONObject {

  public ServerRestInfoJson(String json) {
    super(json);
  }
}
