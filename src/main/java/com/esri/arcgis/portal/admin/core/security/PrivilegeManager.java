package com.esri.arcgis.portal.admin.core.security;

/**
 * The privileges of the signed-in user. Sign-in belongs to the host that serves the resources;
 * with no signed-in user here, no privilege is held.
 */
public class PrivilegeManager {

  public boolean isLicensesAdmin() {
    return false;
  }

  public boolean isMembersAdmin() {
    return false;
  }

  public boolean isSecurityAdmin() {
    return false;
  }
}
