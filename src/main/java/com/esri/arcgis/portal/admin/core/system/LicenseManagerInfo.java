package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Where the site's license manager is: a JSON object.
 */
public class LicenseManagerInfo extends JSONObject {

  public LicenseManagerInfo() {
    super();
  }

  private LicenseManagerInfo(String json) {
    super(json);
  }

  public static LicenseManagerInfo fromJSONString(String json) {
    return new LicenseManagerInfo(json);
  }
}
