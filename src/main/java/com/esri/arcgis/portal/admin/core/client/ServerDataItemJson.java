/*
 * Parses a data item's JSON and reads its type, provider and info members, where optString gives
 * "" for a missing member.
 */
package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A data item registered with a federated server.
 */
public class ServerDataItemJson extends JSONObject {

  public enum ItemType {
    folder,
    cloudStore,
    rasterStore,
    egdb,
    nosql
  }

  public enum DataItemStoreTypes {
    spatioTemporal
  }

  /** The info member of a data item. */
  public static class Info {
    private final JSONObject info;

    Info(JSONObject info) {
      // A missing or non-object info member becomes an empty object, so getDsFeature then returns
      // "".
      this.info = info == null ? new JSONObject() : info;
    }

    public String getDsFeature() {
      return info.optString("dsFeature");
    }
  }

  public ServerDataItemJson(String json) {
    super(json);
  }

  public String getType() {
    return optString("type");
  }

  public String getProvider() {
    return optString("provider");
  }

  public Info getInfo() {
    // optJSONObject is this package's override, so info is swapped in place for a wrapped copy and
    // Info shares that instance with this item.
    return new Info(optJSONObject("info"));
  }
}
