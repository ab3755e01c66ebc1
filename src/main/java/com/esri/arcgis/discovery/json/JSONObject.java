package com.esri.arcgis.discovery.json;

import java.util.Map;

/**
 * A JSON object; the parsing and writing are org.json's.
 */
public class JSONObject extends org.json.JSONObject {

  public JSONObject() {
    super();
  }

  public JSONObject(String source) throws JSONException {
    super(source);
  }

  public JSONObject(Map<?, ?> map) {
    super(map);
  }

  /**
   * Removes the key. When ignoreCase is true, every key equal to it ignoring case is removed.
   */
  public Object remove(String key, boolean ignoreCase) {
    if (!ignoreCase) {
      return remove(key);
    }
    Object removed = null;
    for (String name : new java.util.ArrayList<String>(keySet())) {
      if (name.equalsIgnoreCase(key)) {
        removed = remove(name);
      }
    }
    return removed;
  }

  // Nested values parsed by org.json are swapped in place for these types, so changes made
  // through a returned value show in this object.
  @Override
  public JSONObject getJSONObject(String key) throws JSONException {
    super.getJSONObject(key);
    return optJSONObject(key);
  }

  @Override
  public JSONObject optJSONObject(String key) {
    org.json.JSONObject value = super.optJSONObject(key);
    JSONObject wrapped = wrap(value);
    if (wrapped != value) {
      put(key, wrapped);
    }
    return wrapped;
  }

  @Override
  public JSONArray getJSONArray(String key) throws JSONException {
    super.getJSONArray(key);
    return optJSONArray(key);
  }

  @Override
  public JSONArray optJSONArray(String key) {
    org.json.JSONArray value = super.optJSONArray(key);
    JSONArray wrapped = JSONArray.wrap(value);
    if (wrapped != value) {
      put(key, wrapped);
    }
    return wrapped;
  }

  static JSONObject wrap(org.json.JSONObject object) {
    if (object == null || object instanceof JSONObject) {
      return (JSONObject) object;
    }
    return new JSONObject(object.toMap());
  }
}
