package com.esri.arcgis.portal.admin.core;

/**
 * The status of an operation's response.
 */
public enum ResponseStatus {
  success,
  error
}
