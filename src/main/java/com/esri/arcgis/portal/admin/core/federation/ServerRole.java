package com.esri.arcgis.portal.admin.core.federation;

/**
 * The role of a server federated with the site.
 */
public enum ServerRole {
  FEDERATED_SERVER,
  HOSTING_SERVER,
  FEDERATED_SERVER_WITH_RESTRICTED_PUBLISHING
}
