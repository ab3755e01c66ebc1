/*
 * A single instance built at class load. Whether the site is configured, and where its config
 * store is, both come from config-store-connection.json in the config directory, which is read
 * again on every call rather than cached. The license and system managers are new on each call.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;

/**
 * The site this node belongs to. The site is configured once the config directory holds
 * config-store-connection.json, which names the site's config store.
 */
public class SiteManager {
  private static final SiteManager instance = new SiteManager();

  private SiteManager() {
  }

  public static SiteManager getInstance() {
    return instance;
  }

  public SiteSecurityManager getSiteSecurityManager() throws Exception {
    // The connection file is read anew each time, so a rewritten file takes effect on the next
    // call; assertSiteConfigured can be called first to fail with PortalException when the file is
    // absent.
    return new SiteSecurityManager(ConfigStoreFactory.readConnectionFromDisk(getConnectionFile().getPath()));
  }

  public boolean isSiteInitialized() {
    // isFile is false both for a missing path and for a directory of that name, so either counts
    // as not configured.
    return getConnectionFile().isFile();
  }

  public void assertSiteConfigured() {
    if (!isSiteInitialized()) {
      throw new PortalException("The site is not configured.");
    }
  }

  public LicenseManager getLicenseManager() {
    // A new object each time, but its license state is static, so every returned manager shares
    // it.
    return new LicenseManager();
  }

  public SystemManager getSystemManager() {
    return new SystemManager();
  }

  private static File getConnectionFile() {
    // Uses the same config directory as Cryptographer's site.key, found again through PathFinder
    // on every call.
    return new File(PathFinder.getConfigDir(), "config-store-connection.json");
  }
}
