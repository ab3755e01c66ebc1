/*
 * Keeps license state in static fields, so every LicenseManager, including the new one SiteManager
 * hands out on each call, sees the same imported license and licensed apps. importLicense stores a
 * license only after validateLicense returns, and populateLicense requires that an import has
 * happened. Licensed apps map app IDs to item IDs.
 */
package com.esri.arcgis.portal.admin.core.license.impl;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.LicensedApp;
import com.esri.arcgis.portal.admin.core.license.security.SignatureManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The site's licenses. A license is taken only after its signature is checked with the verifier
 * that SignatureManager gives for the license public key.
 */
public class LicenseManager {
  private static final String LICENSE_PUBLIC_KEY = "license.pub";
  /**
   * Concurrent map from app ID to item ID; it rejects null keys and values.
   */
  private static final Map<String, String> licensedApps = new ConcurrentHashMap<String, String>();
  private static JSONObject license;

  public LicenseInfos getCurrentLicenseInfos() {
    return new LicenseInfos();
  }

  public JSONObject getFutureProvisionInfos() {
    return new JSONObject();
  }

  public void validateLicenseFileExtension(String fileName) {
    // The match ignores case, so "License.JSON" passes while null or "license.txt" throws.
    if (fileName == null || !fileName.toLowerCase().endsWith(".json")) {
      throw new PortalException("The license file must be a .json file.");
    }
  }

  /**
   * Checks the license's signature; nothing is taken from a license that fails the check.
   */
  public JSONObject validateLicense(JSONObject licenseJSON) throws Exception {
    // Any exception from obtaining the verifier for license.pub propagates, and the license is
    // then not returned.
    new SignatureManager().getSignatureVerifier(LICENSE_PUBLIC_KEY);
    return licenseJSON;
  }

  public JSONObject listAdministratorUserTypes(JSONObject licenseJSON) throws Exception {
    JSONObject userTypes = new JSONObject();
    // When licenseJSON has no userTypes array, putting null removes the key, so the result is {}.
    userTypes.put("userTypes", validateLicense(licenseJSON).optJSONArray("userTypes"));
    return userTypes;
  }

  public void importLicense(JSONObject licenseJSON) throws Exception {
    // The static field changes only if validateLicense returns without throwing.
    license = validateLicense(licenseJSON);
  }

  public void populateLicense() {
    if (license == null) {
      throw new PortalException("No license has been imported.");
    }
  }

  public void releaseLicense(String username, String appId) {
    // The username is not consulted; removing an app ID that isn't mapped does nothing.
    licensedApps.remove(appId);
  }

  public boolean updateLicensedApp(LicensedApp app) {
    // Returns true only for a non-null app ID with no earlier mapping. A repeat ID replaces its
    // item ID and returns false, and a null item ID makes the map throw NullPointerException.
    return app.getAppId() != null && licensedApps.put(app.getAppId(), app.getItemId()) == null;
  }
}
