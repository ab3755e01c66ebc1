package com.esri.arcgis.portal.admin.core.license.impl;

import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;

/**
 * The site's current licenses and the license manager that serves them.
 */
public class LicenseInfos {
  private LicenseManagerInfo licenseManagerInfo;

  public LicenseManagerInfo getLicenseManagerInfo() {
    return licenseManagerInfo;
  }

  public void setLicenseManagerInfo(LicenseManagerInfo licenseManagerInfo) {
    this.licenseManagerInfo = licenseManagerInfo;
  }
}
