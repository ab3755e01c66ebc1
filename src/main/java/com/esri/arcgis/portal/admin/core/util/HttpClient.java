/*
 * Sends GET and POST requests whose parameters are URL-encoded as UTF-8 form pairs, and turns a
 * JSON error body into an HttpException. Both send paths share open, which sets the method and
 * headers, and encode, which builds the key=value&key=value string; each returns the connection's
 * raw response stream, which the caller must close and parse. getHttpException and
 * assertResponseSuccess then inspect the parsed JSON.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.commons.web.rest.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends form requests to REST endpoints and reads their JSON errors.
 */
public class HttpClient {

  private HttpClient() {
  }

  public static InputStream get(String url, Map<String, String> params, Map<String, String> headers)
      throws IOException {
    String query = encode(params);
    // Appends with & when the URL already has a query, else with ?; for example url a?x=1 with
    // params {y: 2} becomes a?x=1&y=2. With no params the URL is sent unchanged.
    return open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, "GET", headers).getInputStream();
  }

  public static InputStream post(String url, Map<String, String> params, Map<String, String> headers)
      throws IOException {
    HttpURLConnection connection = open(url, "POST", headers);
    // Output must be enabled before getOutputStream, and the body written before getInputStream
    // sends the request.
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = connection.getOutputStream()) {
      out.write(encode(params).getBytes(StandardCharsets.UTF_8));
    }
    // For an error status, HttpURLConnection.getInputStream throws an IOException rather than
    // returning the body.
    return connection.getInputStream();
  }

  /**
   * Returns the error that a JSON answer holds under "error", or null when it holds none.
   */
  public static HttpException getHttpException(JSONObject response) {
    JSONObject error = response == null ? null : response.optJSONObject("error");
    if (error == null) {
      return null;
    }
    List<String> details = new ArrayList<String>();
    JSONArray detailArray = error.optJSONArray("details");
    // A missing details array leaves the list empty.
    for (int i = 0; detailArray != null && i < detailArray.length(); i++) {
      details.add(detailArray.optString(i));
    }
    return new HttpException(error.optInt("code"), error.optString("message"), details);
  }

  /**
   * Throws the error that a JSON answer from the URL holds, if any.
   */
  public static void assertResponseSuccess(JSONObject response, String url) {
    HttpException error = getHttpException(response);
    if (error != null) {
      throw error;
    }
  }

  private static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod(method);
    if (headers != null) {
      headers.forEach(connection::setRequestProperty);
    }
    return connection;
  }

  private static String encode(Map<String, String> params) {
    StringBuilder encoded = new StringBuilder();
    if (params != null) {
      for (Map.Entry<String, String> param : params.entrySet()) {
        encoded.append(encoded.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
      }
    }
    return encoded.toString();
  }
}
