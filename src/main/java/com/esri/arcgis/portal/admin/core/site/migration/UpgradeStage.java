package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * A stage of a site upgrade.
 */
public class UpgradeStage {

  /** The stages by name. */
  public enum Name {
    portal_content_upgrade
  }

  private UpgradeStage() {
  }
}
