package com.esri.arcgis.discovery.json;

/**
 * Thrown for malformed JSON or a missing member.
 */
public class JSONException extends org.json.JSONException {
  private static final long serialVersionUID = 1L;

  public JSONException(String message) {
    super(message);
  }
}
