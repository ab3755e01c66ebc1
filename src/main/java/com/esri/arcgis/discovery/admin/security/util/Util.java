/*
 * Pulls the host:port entries out of a JDBC URL's server part and returns an empty list, not null,
 * for a null URL.
 */
package com.esri.arcgis.discovery.admin.security.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Security helpers.
 */
public class Util {

  private Util() {
  }

  /**
   * Returns the servers of a JDBC URL: "jdbc:postgresql://h1:p1,h2:p2/db" gives "h1:p1" and
   * "h2:p2".
   */
  public static List<String> splitJDBCUrlsIntoServers(String jdbcUrl) {
    List<String> servers = new ArrayList<String>();
    if (jdbcUrl == null) {
      return servers;
    }
    int start = jdbcUrl.indexOf("//");
    // Without "//" the whole string is taken as the server list, so "h1,h2" gives h1 and h2.
    String rest = start < 0 ? jdbcUrl : jdbcUrl.substring(start + 2);
    int end = rest.indexOf('/');
    for (String server : (end < 0 ? rest : rest.substring(0, end)).split(",")) {
      // Entries are trimmed and blank ones dropped, so "//a, ,b/x" gives a and b.
      if (!server.trim().isEmpty()) {
        servers.add(server.trim());
      }
    }
    return servers;
  }
}
