/*
 * Builds a fresh JSON answer on each call: a success status, or an error status with one message
 * for operations reached without POST.
 */
package com.esri.arcgis.portal.admin.rest.util;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * Common answers of REST operations.
 */
public class AdminMacros {

  private AdminMacros() {
  }

  public static JSONObject createOperationSuccessObject() {
    JSONObject result = new JSONObject();
    result.put("status", "success");
    return result;
  }

  public static JSONObject postOnlyRequest() {
    JSONObject result = new JSONObject();
    result.put("status", "error");
    result.put("messages", new String[] {"This operation is supported only through POST."});
    return result;
  }
}
