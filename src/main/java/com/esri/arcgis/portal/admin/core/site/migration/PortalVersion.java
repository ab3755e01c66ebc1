package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * Versions that a site upgrades from, oldest first.
 */
public enum PortalVersion {
  PORTAL_10_5_1,
  PORTAL_10_8,
  PORTAL_11_3;

  public boolean lessThan(PortalVersion other) {
    return compareTo(other) < 0;
  }
}
