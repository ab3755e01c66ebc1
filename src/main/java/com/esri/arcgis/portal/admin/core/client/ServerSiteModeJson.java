package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A federated server's JSON answer, as received.
 */
public class ServerSiteModeJson extends JSONObject {

  public ServerSiteModeJson(String json) {
    super(json);
  }
}
