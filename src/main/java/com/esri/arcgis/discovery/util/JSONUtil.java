package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON helpers.
 */
public class JSONUtil {

  private JSONUtil() {
  }

  /**
   * Merges two objects: members of the second are added to a copy of the first, objects present in
   * both are merged the same way, and other values of the first are kept.
   */
  public static JSONObject mergeJsonOrdered(JSONObject first, JSONObject second) {
    JSONObject merged = first == null ? new JSONObject() : new JSONObject(first.toMap());
    if (second == null) {
      return merged;
    }
    for (String key : second.keySet()) {
      JSONObject secondChild = second.optJSONObject(key);
      JSONObject mergedChild = merged.optJSONObject(key);
      if (secondChild != null && mergedChild != null) {
        merged.put(key, mergeJsonOrdered(mergedChild, secondChild));
      } else if (!merged.has(key)) {
        merged.put(key, second.get(key));
      }
    }
    return merged;
  }

  public static Collection<String> fromStringJsonArray(JSONArray array) {
    List<String> strings = new ArrayList<String>();
    for (int i = 0; array != null && i < array.length(); i++) {
      strings.add(array.getString(i));
    }
    return strings;
  }

  public static JSONArray toJsonArray(Collection<?> collection) {
    return new JSONArray(collection);
  }
}
