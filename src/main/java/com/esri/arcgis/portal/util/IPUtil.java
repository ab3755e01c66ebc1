package com.esri.arcgis.portal.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * Host name and address helpers.
 */
public class IPUtil {

  private IPUtil() {
  }

  /**
   * Returns the fully qualified name of this host, or "localhost" when the host has no name that
   * resolves.
   */
  public static String getFQLocalHost() {
    try {
      return InetAddress.getLocalHost().getCanonicalHostName();
    } catch (UnknownHostException e) {
      return "localhost";
    }
  }

  /**
   * Tells whether two names or addresses denote the same host: equal ignoring case, or sharing an
   * address. A null or unresolvable name is identical to no other.
   */
  public static boolean isHostIdentical(String host1, String host2) {
    if (host1 == null || host2 == null || host1.trim().isEmpty() || host2.trim().isEmpty()) {
      return false;
    }
    if (host1.trim().equalsIgnoreCase(host2.trim())) {
      return true;
    }
    try {
      List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(host1.trim()));
      for (InetAddress address : InetAddress.getAllByName(host2.trim())) {
        if (addresses.contains(address)) {
          return true;
        }
      }
    } catch (UnknownHostException e) {
      return false;
    }
    return false;
  }

  /**
   * Returns the IP address of the host, or the empty string when it can't be resolved.
   */
  public static String getIPFromHost(String host) {
    try {
      return InetAddress.getByName(host).getHostAddress();
    } catch (UnknownHostException e) {
      return "";
    }
  }
}
