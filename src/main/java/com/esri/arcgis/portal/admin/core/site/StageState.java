package com.esri.arcgis.portal.admin.core.site;

/**
 * The state of a stage of a site operation.
 */
public enum StageState {
  in_progress,
  completed,
  failed
}
