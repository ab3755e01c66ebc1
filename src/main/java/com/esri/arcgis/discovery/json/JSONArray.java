/*
 * Extends org.json's array so that objects read from it come back as this package's JSONObject.
 * Each wrapped copy is stored back at its index, so later reads return the same instance and edits
 * through it show in the array.
 */
package com.esri.arcgis.discovery.json;

import java.util.Collection;

/**
 * A JSON array; the parsing and writing are org.json's.
 */
public class JSONArray extends org.json.JSONArray {

  public JSONArray() {
    super();
  }

  public JSONArray(Collection<?> collection) {
    super(collection);
  }

  @Override
  public JSONObject getJSONObject(int index) throws JSONException {
    // Called only for its exception when the index holds no object; the value itself comes from
    // optJSONObject, so the stored element is the wrapped one.
    super.getJSONObject(index);
    return optJSONObject(index);
  }

  @Override
  public JSONObject optJSONObject(int index) {
    org.json.JSONObject value = super.optJSONObject(index);
    JSONObject wrapped = JSONObject.wrap(value);
    // Compared by identity: null or a value already of this type comes back unchanged and nothing
    // is stored.
    if (wrapped != value) {
      put(index, wrapped);
    }
    return wrapped;
  }

  static JSONArray wrap(org.json.JSONArray array) {
    if (array == null || array instanceof JSONArray) {
      return (JSONArray) array;
    }
    return new JSONArray(array.toList());
  }
}
