package com.esri.arcgis.portal.admin.core.site.migration.managers;

import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;

/**
 * A step of a site upgrade that migrates one kind of resource.
 */
public interface ResourceMigrationManager {

  void init(MigrationRequest upgradeRequest, String backupLocation);

  void cleanup();
}
