/*
 * Keeps one shared map of licensed apps by name; callers get a sorted copy, so changing it leaves
 * the shared map unchanged.
 */
package com.esri.arcgis.portal.admin.core.system;

import java.util.Map;
import java.util.TreeMap;

/**
 * The apps that the site licenses, by name.
 */
public class LicensedAppsProperties {
  private static final Map<String, LicensedAppInfo> apps = new TreeMap<String, LicensedAppInfo>();

  private LicensedAppsProperties() {
  }

  public static Map<String, LicensedAppInfo> getLicensedAppInfoSortedNames() {
    return new TreeMap<String, LicensedAppInfo>(apps);
  }
}
