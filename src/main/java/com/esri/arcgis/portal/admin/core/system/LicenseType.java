package com.esri.arcgis.portal.admin.core.system;

/**
 * How an app is licensed.
 */
public enum LicenseType {
  AUTHORIZATION,
  USER
}
