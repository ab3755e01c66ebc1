package com.esri.arcgis.portal.admin.core.system;

/**
 * A licensed app's name and how it is licensed.
 */
public class LicensedAppInfo {
  private final String name;
  private final LicenseType licenseType;

  public LicensedAppInfo(String name, LicenseType licenseType) {
    this.name = name;
    this.licenseType = licenseType;
  }

  public LicenseType getLicenseType() {
    return licenseType;
  }
}
