/*
 * Stores the license manager info in a static field, so every SystemManager instance reads and
 * replaces the same value.
 */
package com.esri.arcgis.portal.admin.core.system;

/**
 * The site's system settings.
 */
public class SystemManager {
  private static LicenseManagerInfo licenseManagerInfo;

  public LicenseManagerInfo getLicenseManagerInfo() {
    return licenseManagerInfo;
  }

  public void updateLicenseManager(LicenseManagerInfo info) {
    licenseManagerInfo = info;
  }
}
