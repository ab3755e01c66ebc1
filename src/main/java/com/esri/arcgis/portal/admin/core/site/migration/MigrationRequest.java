package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.store.content.ContentStore;

/**
 * An upgrade of the site: its content store and the version it upgrades from.
 */
public class MigrationRequest {
  private final ContentStore contentStore;
  private final PortalVersion fromVersion;

  public MigrationRequest(ContentStore contentStore, PortalVersion fromVersion) {
    this.contentStore = contentStore;
    this.fromVersion = fromVersion;
  }

  public ContentStore getContentStore() {
    return contentStore;
  }

  public PortalVersion getFromVersion() {
    return fromVersion;
  }
}
