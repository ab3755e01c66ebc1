package com.esri.arcgis.portal.admin.core.site.migration;

import java.util.Collections;
import java.util.List;

/**
 * Constants of site upgrades.
 */
public class MigrationConstants {
  /** Properties of the portal config section that an upgrade removes; none at this version. */
  public static final List<String> REMOVED_PORTAL_CONFIG_PROPERTIES = Collections.emptyList();

  private MigrationConstants() {
  }
}
