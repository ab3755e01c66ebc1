/*
 * Runs the portal content stage of a site upgrade. It is set up from a migration request with the
 * content store, source version and backup location; processUpgrade then marks the stage in
 * progress, sets up portal content, and merges values from the upgrade backup into the live
 * properties JSON, account settings and account configuration settings. Each merge method returns
 * early when the store or backup location is missing, reads backup JSON through the store,
 * combines it with the current JSON and saves it back through the store. JSON keys and messages
 * come from decodeString, which fills a cache on first use from a table built in the static
 * initializer. init must run before processUpgrade, because processUpgrade reads the fields init
 * sets and clears them on success.
 */
package com.esri.arcgis.portal.admin.core.site.migration.managers;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONException;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.JSONUtil;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.site.StageState;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationConstants;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationException;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationManager;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationRequest;
import com.esri.arcgis.portal.admin.core.site.migration.MigrationResponse;
import com.esri.arcgis.portal.admin.core.site.migration.PortalVersion;
import com.esri.arcgis.portal.admin.core.site.migration.UpgradeStage;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.StringUtil;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ContentStoreManager implements ResourceMigrationManager {
    
    /**
     * Shared by all instances and created at the end of the static initializer, after the string
     * tables are filled, from the default log, etc and stats directories.
     */
    private static final Logger logger;
    
    /**
     * Per-run state: set by init, read by processUpgrade and cleared by cleanup; it is
     * package-private, so code in the same package can also see it.
     */
    ContentStore contentStore = null;
    PortalVersion fromVersion = null;
    String backupLocation = null;

    /**
     * Holds the 47 table entries unpacked by the static initializer; decodeString turns an entry
     * into its readable form.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Cache of the same size as ENCODED_STRINGS, indexed the same way; a slot stays null until
     * decodeString first decodes that entry.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // unpack the encoded string table, stored as two length-prefixed blocks
        String[] strings = new String[47];
        // Next free slot in strings; one entry is added for each chunk read, across both blocks.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk of the current block; later chunk lengths are read from the
        // data itself.
        int chunkLength = 11;
        // Starts at -1 so that the increment at the top of the loop moves the first chunk to
        // offset 0; on later passes the same increment skips the length character.
        int position = -1;
        // Per-block value that is combined with the positional mask to give the XOR value for each
        // character.
        int key = 83;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Takes chunkLength characters starting at position; the result is changed in place
            // and then stored as one table entry.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so characters 0 and 7 of a chunk share
                // a mask, as do 1 and 8, and so on.
                switch (charIndex % 7) {
                    case 0: mask = 108; break;
                    case 1: mask = 30; break;
                    case 2: mask = 22; break;
                    case 3: mask = 125; break;
                    case 4: mask = 43; break;
                    case 5: mask = 113; break;
                    default: mask = 28; break;
                }
                // XOR with (key ^ mask) is its own inverse, so this step undoes an XOR with the
                // same value on a character-by-character basis.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            // Interning makes equal entries share one String instance.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the character just after the chunk gives the length of the next
            // chunk as its numeric char value; the loop then increments position past that length
            // character.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The loop stops only after the second block runs out; when the first block runs out,
            // the fields below are reset and the loop goes on reading.
            if (secondBlock) {
                break;
            }
            // Switches to the second block with its own starting chunk length and key; entries
            // keep filling strings after those from the first block.
            data = "";
            dataLength = data.length();
            chunkLength = 9;
            position = -1;
            key = 17;
            secondBlock = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[47];
        // Built after both tables are assigned, because the other static members depend on them
        // and the logger is independent of them.
        logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
                PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    }
    
    /**
     * Must be called before processUpgrade; the content store is taken as given and may be null,
     * which the merge methods allow by returning early.
     */
    @Override
    public void init(MigrationRequest upgradeRequest, String backupLocation) {    
        contentStore = upgradeRequest.getContentStore();

        fromVersion = upgradeRequest.getFromVersion();
        // The version checks in mergeAccountSettings and mergeAccountConfigSettings depend on this
        // value. A null version throws before backupLocation is stored, so the fields are left
        // partly set.
        if (fromVersion == null) {
            throw new MigrationException(decodeString(-8500, 19105));
        }
        
        this.backupLocation = backupLocation;
    }
    
    /**
     * Drops every per-run reference; processUpgrade calls it on success only, so after a failure
     * the fields keep their values until init or cleanup runs again.
     */
    @Override
    public void cleanup() {
        contentStore = null;
        fromVersion = null;
        backupLocation = null;
    }    
    
    /**
     * Drives the whole stage and reports its state to the shared MigrationManager: in_progress
     * first, then completed on success or failed on any exception.
     */
    public void processUpgrade(MigrationResponse upgradeResponse) throws Exception {
        MigrationManager migrationMgr = MigrationManager.getInstance();
        
        // This call is outside the try, so if it throws, the stage is not marked failed by this
        // method.
        migrationMgr.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.in_progress);
        
        try {
            //current time for time calculation
            long longCurrentTime = System.currentTimeMillis();    
        
            // Order matters: content is set up first, then the properties JSON, account settings
            // and account config settings are merged, each reading what the store holds at that
            // point.
            configurePortalContent(contentStore);
            
            mergePropertiesJson(contentStore, backupLocation);   
    
            mergeAccountSettings(contentStore, fromVersion, backupLocation);
            
            mergeAccountConfigSettings(contentStore, fromVersion, backupLocation);
                
            // A status set earlier by another stage is kept; success is filled in only when none
            // was set.
            if (upgradeResponse.getStatus() == null) {
                upgradeResponse.setStatus(ResponseStatus.success);
            }

            // Runs before timing, logging and marking the stage completed. A second processUpgrade
            // without a new init would pass a null store: the merges would return early, and
            // configurePortalContent would fail on the null store.
            cleanup();
            
            long longTimeTaken = System.currentTimeMillis() - longCurrentTime;
                    
            logger.log(Level.INFO, AdminLogCode.CONTENT_STORE_MIGRATION_TIME_TAKEN.params(ConfigUtil.getTime(longTimeTaken)));
            
            migrationMgr.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.completed);
        } catch (Exception ex) {
            migrationMgr.updateUpgradeStageState(UpgradeStage.Name.portal_content_upgrade, StageState.failed);
            throw ex;
        }
    }

    /**
     * Merges a helper section from the backup properties into the live properties JSON and copies
     * one string value from the backup. It saves only when something changed.
     */
    private void mergePropertiesJson(ContentStore contentStore, String upgradeBackupLocation) throws JSONException, Exception {
        
        if (contentStore == null || StringUtils.isEmpty(upgradeBackupLocation)) {
            return;
        }
        
        // The copy file path is built from the tokenized files directory plus three fixed path
        // segments taken from the string table.
        String backupFileName = PathFinder.getTokenizedFilesDir(false) + File.separator + 
                            decodeString(-8501, 13957) + File.separator + decodeString(-8449, -6789) + File.separator + 
                            decodeString(-8492, 26678);          
        logger.log(Level.INFO, AdminLogCode.MERGING_HELPER_SERVICES);
        
        boolean saveUpdates = false;
        JSONObject upgradeBackupPropertiesJson = contentStore.getUpgradeBackupPropertiesJson(upgradeBackupLocation);
        JSONObject portalPropertiesJson = contentStore.getPropertiesJson();        
        
        // If either side cannot be read, nothing is merged or saved.
        if (upgradeBackupPropertiesJson == null || portalPropertiesJson == null) {
            return;
        }
        
        // Holds the nested object found in the current properties, if any. It is reapplied over
        // the backup section below, so that nested part keeps its current value when it is
        // non-empty.
        JSONObject intJsonNewHelperServices = null;             
        if (portalPropertiesJson.has(decodeString(-8459, -14514))) {
            JSONObject intJsonPortalHelperSvcs = portalPropertiesJson.getJSONObject(decodeString(-8452, 22952));
            
            if (intJsonPortalHelperSvcs.has(decodeString(-8481, 8455))) {
                intJsonNewHelperServices = intJsonPortalHelperSvcs.getJSONObject(decodeString(-8507, 32333));
            }
        }
        // When the backup has the section, the backup's copy replaces the current one as a whole,
        // except that a non-empty nested object captured above is put back into it. If the backup
        // lacks the section, the current section is left as is.
        if (upgradeBackupPropertiesJson.has(decodeString(-8452, 22952))) {
            JSONObject intJsonBackupHelperSvcs = upgradeBackupPropertiesJson.getJSONObject(decodeString(-8452, 22952));

            if (intJsonNewHelperServices != null && intJsonNewHelperServices.length() > 0) {
                intJsonBackupHelperSvcs.put(decodeString(-8507, 32333), intJsonNewHelperServices);
            }
            portalPropertiesJson.put(decodeString(-8452, 22952), intJsonBackupHelperSvcs);
            saveUpdates = true;
        } 

        // optString yields the empty default when the key is missing, so only a non-empty backup
        // value is copied into the current properties.
        String backupString = upgradeBackupPropertiesJson.optString(decodeString(-8512, 28826), StringUtils.EMPTY);                
        if (backupString.length() > 0 ) {
            portalPropertiesJson.put(decodeString(-8460, -12183), backupString);    
            saveUpdates = true;
        }

        // The merged JSON is saved through the store and also written to the file at
        // backupFileName; both happen only when a merge step changed something.
        if (saveUpdates) {
            //save the merged properties
            contentStore.SavePropertiesJson(portalPropertiesJson);
            FileUtil.writeStringToFile(backupFileName, portalPropertiesJson.toString(), true);
        }
    }

    /**
     * Merges backup account settings into the current ones, applies default values to each entry
     * of a services array, drops some entries, and always saves the result when backup settings
     * exist.
     */
    private void mergeAccountSettings(ContentStore contentStore, PortalVersion fromVersion, String upgradeBackupLocation) throws Exception {
            if (contentStore == null || StringUtils.isEmpty(upgradeBackupLocation)) {
                return;
            }

            logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNTSETTINGS_PROPERTIES);
            JSONObject upgradeJsonAccountSettings = contentStore.getUpgradeBackupAccountSettings(upgradeBackupLocation);

            if (upgradeJsonAccountSettings == null) {
                return;
            }         

            // The current settings are the first argument and the backup the second, the same
            // order mergeAccountConfigObjects uses, where the backup values win.
            JSONObject jsonAccountSettings = JSONUtil.mergeJsonOrdered(contentStore.getAccountSettings(), upgradeJsonAccountSettings);

            // An empty backup value is put explicitly into the merged settings; a non-empty one is
            // left to the merge result.
            if (upgradeJsonAccountSettings.has(decodeString(-8487, 1936))) {

                String backupValue = upgradeJsonAccountSettings.getString(decodeString(-8511, -16730));
                //an empty backup value is written back explicitly
                if (backupValue.isEmpty()) {
                    jsonAccountSettings.put(decodeString(-8511, -16730), backupValue);
                }
            }

            // Only for upgrades from 10.5.1, when the backup lacks this key, an empty value is
            // added so the key is present after the upgrade.
            if (fromVersion == PortalVersion.PORTAL_10_5_1 && !upgradeJsonAccountSettings.has(decodeString(-8511, -16730))) {
                jsonAccountSettings.put(decodeString(-8511, -16730), StringUtils.EMPTY);
            }

            // The section object is changed in place and then put back under the same key before
            // saving.
            if (jsonAccountSettings.has(decodeString(-8452, 22952))) {
                JSONObject intJsonSection = jsonAccountSettings.getJSONObject(decodeString(-8452, 22952));
                if (intJsonSection.has(decodeString(-8495, -18440))) {
                    JSONArray intJsonServices = intJsonSection.getJSONArray(decodeString(-8493, 32193));
                    // Collects the entries kept after filtering. Entries without a URL are never
                    // added to it, so they are dropped when the array is replaced.
                    JSONArray updIntJsonServices = new JSONArray();

                    if (intJsonServices.length() > 0) {
                        // Counts only kept entries, so skipped entries do not use up a number in
                        // the default names below.
                        int serviceCount = 0;
                        for (int i = 0; i < intJsonServices.length(); i++) {
                            JSONObject intJsonService = intJsonServices.getJSONObject(i);
                            if (intJsonService.has(decodeString(-8458, 24203))) {
                                String strServiceUrl = intJsonService.getString(decodeString(-8498, 4904));

                                // A malformed URL makes new URL throw, which ends the merge and,
                                // through processUpgrade, marks the stage failed. The host is
                                // normalized to lower case before it is compared.
                                String host = StringUtil.normalize(new URL(strServiceUrl).getHost(), StringUtil.LOWER);
                                // An entry whose host equals a fixed host value and whose URL
                                // contains a fixed substring (both compared ignoring case) is left
                                // out of the result.
                                if (host.equalsIgnoreCase(decodeString(-8486, -12187)) && StringUtils.containsIgnoreCase(strServiceUrl, decodeString(-8490, 32398))) {
                                    continue;
                                }
                                if (!intJsonService.has(decodeString(-8506, -15088))) {
                                    // Default naming: the first kept entry gets the base value,
                                    // and later ones get the base followed by their count. For
                                    // example, the third kept entry without this key gets the base
                                    // plus "2".
                                    if (serviceCount == 0) {
                                        intJsonService.put(decodeString(-8489, -23510), decodeString(-8505, -22767));
                                    } else {
                                        intJsonService.put(decodeString(-8489, -23510), decodeString(-8502, -9549) + Integer.toString(serviceCount));
                                    }
                                }
                                // The remaining defaults, an empty string, the number 10000 and
                                // two true flags, are set only where the entry lacks the key, so
                                // values already present are kept.
                                if (!intJsonService.has(decodeString(-8484, -10177))) {
                                    intJsonService.put(decodeString(-8457, -8180), StringUtils.EMPTY);
                                }
                                if (!intJsonService.has(decodeString(-8503, -27106))) {
                                    intJsonService.put(decodeString(-8463, -27146), 10000);
                                }
                                if (!intJsonService.has(decodeString(-8510, -3860))) {
                                    intJsonService.put(decodeString(-8494, 23746), true);
                                }
                                if (!intJsonService.has(decodeString(-8450, 10970))) {
                                    intJsonService.put(decodeString(-8462, -21009), true);
                                }
                                updIntJsonServices.put(intJsonService);
                                serviceCount++;
                            }
                        }
                        // If every entry was filtered out, the original array is left in place
                        // instead of being replaced by an empty one.
                        if (updIntJsonServices.length() > 0) {
                            intJsonSection.put(decodeString(-8493, 32193), updIntJsonServices);
                        }
                    }
                }

                jsonAccountSettings.put(decodeString(-8452, 22952), intJsonSection);
            }

            contentStore.SaveAccountSettings(jsonAccountSettings);
    }
     
    /**
     * Merges the backup account config settings for source versions 10.8 and later, then removes
     * retired properties for sources older than 11.3. The two steps are independent, so either,
     * both or neither may run.
     */
    private void mergeAccountConfigSettings(ContentStore contentStore, PortalVersion fromVersion, String upgradeBackupLocation) throws Exception {
        if (contentStore == null || StringUtils.isEmpty(upgradeBackupLocation)) {
            return;
        }
        logger.log(Level.INFO, AdminLogCode.MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES);        

        JSONObject upgradeJsonAccountConfigSettings = contentStore.getUpgradeBackupAccountConfigSettings(upgradeBackupLocation);

        // fromVersion is used without a null check here; init rejects a null version. An empty or
        // missing backup skips the merge but not the removal step below.
        if (!fromVersion.lessThan(PortalVersion.PORTAL_10_8) && upgradeJsonAccountConfigSettings != null && upgradeJsonAccountConfigSettings.length() > 0) {
            JSONObject intJsonNewPortalConfig;

            // The portal section of the backup; it may be null, in which case
            // mergeAccountConfigObjects returns null and the plain merge result is saved.
            JSONObject intJsonUpgradePortalConfig = upgradeJsonAccountConfigSettings.optJSONObject(decodeString(-8454, -16276));

            //merge with the existing to ensure all info is captured
            JSONObject existingJsonPortalConfig = contentStore.getAccountConfigSettings();
            JSONObject intJsonExistingPortalSection = existingJsonPortalConfig != null
                    ? existingJsonPortalConfig.optJSONObject(decodeString(-8499, -8721)) : null;

            // With no current settings, the backup is copied by a JSON string round trip, so later
            // puts do not change the backup object.
            if (existingJsonPortalConfig == null || existingJsonPortalConfig.length() == 0) {
                intJsonNewPortalConfig = new JSONObject(upgradeJsonAccountConfigSettings.toString());
            } else {
                intJsonNewPortalConfig = JSONUtil.mergeJsonOrdered(existingJsonPortalConfig, upgradeJsonAccountConfigSettings);
            }

            // The merged section combines the backup and current sections, including the string
            // array unions, and then replaces the section produced by the top-level merge.
            JSONObject intJsonMergedPortalSection = mergeAccountConfigObjects(intJsonUpgradePortalConfig, intJsonExistingPortalSection);

            if (intJsonMergedPortalSection != null) {
                logger.debug(decodeString(-8497, 12278) + intJsonMergedPortalSection);
                intJsonNewPortalConfig.put(decodeString(-8499, -8721), intJsonMergedPortalSection);
            }
            contentStore.SaveAccountConfigSettings(intJsonNewPortalConfig);
        }
        
        // Reads the settings back from the store, so it works on whatever the merge above just
        // saved.
        if (fromVersion.lessThan(PortalVersion.PORTAL_11_3)) {
            removeRemovedPortalConfigProperties(contentStore);
        }
    }
    
    /**
     * Deletes each property listed in MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES from the
     * portal section of the stored config and saves the whole config.
     */
    private void removeRemovedPortalConfigProperties(ContentStore contentStore) throws Exception {
        if (contentStore == null || MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES.isEmpty()) {
                return;
        }
        // Nothing is saved when the config or its portal section is missing or empty; each case
        // only logs at debug level.
        JSONObject existingJsonPortalConfig = contentStore.getAccountConfigSettings();           
        if (existingJsonPortalConfig == null || existingJsonPortalConfig.length() == 0) {
                 logger.debug(decodeString(-8482, -11875));
                 return;
        }
        JSONObject intJsonExistingPortalSection = existingJsonPortalConfig.optJSONObject(decodeString(-8499, -8721));
        if (intJsonExistingPortalSection == null || intJsonExistingPortalSection.length() == 0) {
                 logger.debug(decodeString(-8488, -18383));
                 return;
        }
        
        logger.debug(decodeString(-8453, -19710));
        // The section is edited in place, and because it belongs to existingJsonPortalConfig,
        // saving the outer object stores the removals.
        for (String removePortalConfigProperty : MigrationConstants.REMOVED_PORTAL_CONFIG_PROPERTIES) {
                if (intJsonExistingPortalSection.has(removePortalConfigProperty)) {  
                        intJsonExistingPortalSection.remove(removePortalConfigProperty, true);
                }
        }
        contentStore.SaveAccountConfigSettings(existingJsonPortalConfig);        
    }
    
    /**
     * Returns null when the backup section is missing or empty, which tells the caller to keep the
     * top-level merge result. Otherwise it returns the merged object with three string arrays
     * replaced by unions.
     */
    private JSONObject mergeAccountConfigObjects(JSONObject upgradeJsonConfigSettings, JSONObject jsonConfigSettings) {
        if (upgradeJsonConfigSettings == null || upgradeJsonConfigSettings.length() == 0) {
            return null;
        }
        // A missing current section is treated as empty, so the result is built from the backup
        // alone.
        if (jsonConfigSettings == null) {
            jsonConfigSettings = new JSONObject();
        }

        //values from upgradeJsonConfigSettings override existing values in jsonConfigSettings
        JSONObject jsonConfigUpdSettings = JSONUtil.mergeJsonOrdered(jsonConfigSettings, upgradeJsonConfigSettings);
        // Each of the three arrays is merged by name in the same way; the unions replace the
        // arrays that the object merge above produced.
        mergeArrayInto(upgradeJsonConfigSettings, jsonConfigSettings, decodeString(-8483, 16786), jsonConfigUpdSettings);
        mergeArrayInto(upgradeJsonConfigSettings, jsonConfigSettings, decodeString(-8504, -4906), jsonConfigUpdSettings);
        mergeArrayInto(upgradeJsonConfigSettings, jsonConfigSettings, decodeString(-8464, 31362), jsonConfigUpdSettings);

        return jsonConfigUpdSettings;
    }
    
    /**
     * Writes the union for arrayName into jsonConfigUpdSettings when there is one; when
     * mergeStringArrays returns null, the key keeps the value from the object merge.
     */
    private void mergeArrayInto(JSONObject upgradeJsonConfigSettings, JSONObject existingJsonPortalConfig, String arrayName, JSONObject jsonConfigUpdSettings ) {
        if (jsonConfigUpdSettings == null) {
            jsonConfigUpdSettings = new JSONObject();
        }
        JSONArray intjsonConfigArray = mergeStringArrays(upgradeJsonConfigSettings, existingJsonPortalConfig, arrayName);
        if (intjsonConfigArray != null) {
            jsonConfigUpdSettings.put(arrayName, intjsonConfigArray);
        }
    }
    
    /**
     * Returns a union of the backup and current string arrays under jsonConfigArrayName, or null
     * when there is nothing to merge.
     */
    private JSONArray mergeStringArrays(JSONObject upgradeJsonConfigSettings, JSONObject jsonConfigSettings, String jsonConfigArrayName) {
        if (upgradeJsonConfigSettings == null || upgradeJsonConfigSettings.length() == 0 || StringUtils.isBlank(jsonConfigArrayName)) {
            return null;
        }
        if (jsonConfigSettings == null) {
            jsonConfigSettings = new JSONObject();
        }

        JSONArray intJsonAccountConfigArray = upgradeJsonConfigSettings.optJSONArray(jsonConfigArrayName);
        JSONArray intJsonPortalAccountConfigArray = jsonConfigSettings.optJSONArray(jsonConfigArrayName);

        // When the backup lacks the array, the current array is returned as it is (null if
        // absent), and the current value stays in place.
        if (intJsonAccountConfigArray == null) {
            if (intJsonPortalAccountConfigArray != null) {
                return intJsonPortalAccountConfigArray;
            } else {
                return null;
            }
        }

        // LinkedHashSet keeps insertion order and drops duplicates. Backup entries come first,
        // then current entries not already present; for example, backup [a, b] with current [b, c]
        // gives [a, b, c].
        Set<String> resultSet = new LinkedHashSet<>();
        Set<String> backupSet = new LinkedHashSet<>(JSONUtil.fromStringJsonArray(intJsonAccountConfigArray));
        Set<String> existingSet = new LinkedHashSet<>(JSONUtil.fromStringJsonArray(intJsonPortalAccountConfigArray));
        resultSet.addAll(backupSet);
        resultSet.addAll(existingSet);
        return JSONUtil.toJsonArray(resultSet);
    }

    /**
     * Sets up initial content and then site content on the store, in that order.
     */
    private void configurePortalContent(ContentStore store) throws Exception {
        try {
            store.configureInitialPortalContent(true);

            store.configurePortalSiteContent();
        } catch (Exception ex) {
            logger.debug(ex);
            logger.log(Level.SEVERE, AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(ex.getLocalizedMessage()));
            throw new MigrationException(AdminLogCode.FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY.params(ex.getLocalizedMessage()).message(), ex);
        }
    }

    /**
     * Returns the cached text for a table entry, decoding it on first use. The id selects the
     * entry and the seed supplies the two starting keys.
     */
    private static String decodeString(int id, int seed) {
        // The index is the low 16 bits of id XOR 0xffffdedc; for example, -8500 is 0xffffdecc, and
        // the XOR gives 0x10, which is index 16.
        int index = (id ^ 0xffffdedc) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int offset;
            // The low byte of the entry's first character selects an offset from a fixed 256-case
            // table, and that offset is subtracted from both starting keys.
            switch (chars[0] & 0xff) {
                case 0: offset = 114; break;
                case 1: offset = 109; break;
                case 2: offset = 80; break;
                case 3: offset = 0; break;
                case 4: offset = 5; break;
                case 5: offset = 11; break;
                case 6: offset = 117; break;
                case 7: offset = 30; break;
                case 8: offset = 39; break;
                case 9: offset = 42; break;
                case 10: offset = 226; break;
                case 11: offset = 36; break;
                case 12: offset = 139; break;
                case 13: offset = 113; break;
                case 14: offset = 138; break;
                case 15: offset = 209; break;
                case 16: offset = 111; break;
                case 17: offset = 74; break;
                case 18: offset = 91; break;
                case 19: offset = 29; break;
                case 20: offset = 89; break;
                case 21: offset = 72; break;
                case 22: offset = 202; break;
                case 23: offset = 110; break;
                case 24: offset = 195; break;
                case 25: offset = 99; break;
                case 26: offset = 58; break;
                case 27: offset = 33; break;
                case 28: offset = 164; break;
                case 29: offset = 41; break;
                case 30: offset = 234; break;
                case 31: offset = 215; break;
                case 32: offset = 250; break;
                case 33: offset = 40; break;
                case 34: offset = 103; break;
                case 35: offset = 61; break;
                case 36: offset = 133; break;
                case 37: offset = 51; break;
                case 38: offset = 227; break;
                case 39: offset = 108; break;
                case 40: offset = 253; break;
                case 41: offset = 150; break;
                case 42: offset = 44; break;
                case 43: offset = 17; break;
                case 44: offset = 218; break;
                case 45: offset = 15; break;
                case 46: offset = 68; break;
                case 47: offset = 205; break;
                case 48: offset = 123; break;
                case 49: offset = 6; break;
                case 50: offset = 225; break;
                case 51: offset = 160; break;
                case 52: offset = 55; break;
                case 53: offset = 102; break;
                case 54: offset = 245; break;
                case 55: offset = 182; break;
                case 56: offset = 57; break;
                case 57: offset = 211; break;
                case 58: offset = 85; break;
                case 59: offset = 157; break;
                case 60: offset = 170; break;
                case 61: offset = 242; break;
                case 62: offset = 18; break;
                case 63: offset = 204; break;
                case 64: offset = 43; break;
                case 65: offset = 66; break;
                case 66: offset = 125; break;
                case 67: offset = 247; break;
                case 68: offset = 26; break;
                case 69: offset = 246; break;
                case 70: offset = 12; break;
                case 71: offset = 63; break;
                case 72: offset = 137; break;
                case 73: offset = 255; break;
                case 74: offset = 194; break;
                case 75: offset = 187; break;
                case 76: offset = 155; break;
                case 77: offset = 239; break;
                case 78: offset = 236; break;
                case 79: offset = 233; break;
                case 80: offset = 158; break;
                case 81: offset = 8; break;
                case 82: offset = 45; break;
                case 83: offset = 20; break;
                case 84: offset = 93; break;
                case 85: offset = 198; break;
                case 86: offset = 136; break;
                case 87: offset = 144; break;
                case 88: offset = 188; break;
                case 89: offset = 46; break;
                case 90: offset = 10; break;
                case 91: offset = 128; break;
                case 92: offset = 228; break;
                case 93: offset = 208; break;
                case 94: offset = 213; break;
                case 95: offset = 59; break;
                case 96: offset = 1; break;
                case 97: offset = 70; break;
                case 98: offset = 69; break;
                case 99: offset = 220; break;
                case 100: offset = 179; break;
                case 101: offset = 207; break;
                case 102: offset = 87; break;
                case 103: offset = 192; break;
                case 104: offset = 86; break;
                case 105: offset = 9; break;
                case 106: offset = 25; break;
                case 107: offset = 115; break;
                case 108: offset = 121; break;
                case 109: offset = 143; break;
                case 110: offset = 92; break;
                case 111: offset = 244; break;
                case 112: offset = 75; break;
                case 113: offset = 19; break;
                case 114: offset = 169; break;
                case 115: offset = 176; break;
                case 116: offset = 168; break;
                case 117: offset = 56; break;
                case 118: offset = 167; break;
                case 119: offset = 96; break;
                case 120: offset = 249; break;
                case 121: offset = 151; break;
                case 122: offset = 23; break;
                case 123: offset = 229; break;
                case 124: offset = 98; break;
                case 125: offset = 97; break;
                case 126: offset = 222; break;
                case 127: offset = 107; break;
                case 128: offset = 145; break;
                case 129: offset = 141; break;
                case 130: offset = 49; break;
                case 131: offset = 142; break;
                case 132: offset = 235; break;
                case 133: offset = 212; break;
                case 134: offset = 127; break;
                case 135: offset = 210; break;
                case 136: offset = 7; break;
                case 137: offset = 163; break;
                case 138: offset = 232; break;
                case 139: offset = 135; break;
                case 140: offset = 221; break;
                case 141: offset = 217; break;
                case 142: offset = 146; break;
                case 143: offset = 224; break;
                case 144: offset = 100; break;
                case 145: offset = 101; break;
                case 146: offset = 82; break;
                case 147: offset = 132; break;
                case 148: offset = 94; break;
                case 149: offset = 118; break;
                case 150: offset = 223; break;
                case 151: offset = 28; break;
                case 152: offset = 148; break;
                case 153: offset = 184; break;
                case 154: offset = 21; break;
                case 155: offset = 219; break;
                case 156: offset = 16; break;
                case 157: offset = 53; break;
                case 158: offset = 84; break;
                case 159: offset = 88; break;
                case 160: offset = 172; break;
                case 161: offset = 65; break;
                case 162: offset = 34; break;
                case 163: offset = 22; break;
                case 164: offset = 130; break;
                case 165: offset = 54; break;
                case 166: offset = 119; break;
                case 167: offset = 112; break;
                case 168: offset = 248; break;
                case 169: offset = 165; break;
                case 170: offset = 83; break;
                case 171: offset = 95; break;
                case 172: offset = 206; break;
                case 173: offset = 120; break;
                case 174: offset = 122; break;
                case 175: offset = 173; break;
                case 176: offset = 231; break;
                case 177: offset = 181; break;
                case 178: offset = 31; break;
                case 179: offset = 134; break;
                case 180: offset = 175; break;
                case 181: offset = 162; break;
                case 182: offset = 200; break;
                case 183: offset = 191; break;
                case 184: offset = 47; break;
                case 185: offset = 126; break;
                case 186: offset = 4; break;
                case 187: offset = 152; break;
                case 188: offset = 230; break;
                case 189: offset = 13; break;
                case 190: offset = 178; break;
                case 191: offset = 32; break;
                case 192: offset = 240; break;
                case 193: offset = 149; break;
                case 194: offset = 52; break;
                case 195: offset = 174; break;
                case 196: offset = 252; break;
                case 197: offset = 251; break;
                case 198: offset = 76; break;
                case 199: offset = 78; break;
                case 200: offset = 104; break;
                case 201: offset = 183; break;
                case 202: offset = 35; break;
                case 203: offset = 79; break;
                case 204: offset = 50; break;
                case 205: offset = 71; break;
                case 206: offset = 199; break;
                case 207: offset = 2; break;
                case 208: offset = 190; break;
                case 209: offset = 90; break;
                case 210: offset = 105; break;
                case 211: offset = 166; break;
                case 212: offset = 62; break;
                case 213: offset = 24; break;
                case 214: offset = 140; break;
                case 215: offset = 27; break;
                case 216: offset = 116; break;
                case 217: offset = 81; break;
                case 218: offset = 3; break;
                case 219: offset = 38; break;
                case 220: offset = 14; break;
                case 221: offset = 243; break;
                case 222: offset = 106; break;
                case 223: offset = 180; break;
                case 224: offset = 124; break;
                case 225: offset = 216; break;
                case 226: offset = 203; break;
                case 227: offset = 189; break;
                case 228: offset = 254; break;
                case 229: offset = 161; break;
                case 230: offset = 241; break;
                case 231: offset = 177; break;
                case 232: offset = 185; break;
                case 233: offset = 48; break;
                case 234: offset = 131; break;
                case 235: offset = 193; break;
                case 236: offset = 67; break;
                case 237: offset = 37; break;
                case 238: offset = 237; break;
                case 239: offset = 159; break;
                case 240: offset = 197; break;
                case 241: offset = 171; break;
                case 242: offset = 156; break;
                case 243: offset = 154; break;
                case 244: offset = 147; break;
                case 245: offset = 186; break;
                case 246: offset = 64; break;
                case 247: offset = 196; break;
                case 248: offset = 153; break;
                case 249: offset = 73; break;
                case 250: offset = 77; break;
                case 251: offset = 129; break;
                case 252: offset = 60; break;
                case 253: offset = 214; break;
                case 254: offset = 201; break;
                default: offset = 238; break;
            }
            // The starting keys are seed bytes minus the offset, wrapped into 0 to 255. For seed
            // 19105 (0x4aa1), the even key starts at 161 minus the offset and the odd key at 74
            // minus the offset.
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys, so each key follows only its own
            // half of the characters.
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                if (charIndex % 2 == 0) {
                    chars[charIndex] = (char) (chars[charIndex] ^ evenKey);
                    // After each character is decoded, its key is rotated right by three bits
                    // within one byte and XORed with the decoded character, so each later
                    // character depends on the ones before it at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[charIndex]) & 0xff;
                } else {
                    chars[charIndex] = (char) (chars[charIndex] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[charIndex]) & 0xff;
                }
            }
            // Later calls with the same id return this cached interned instance without decoding
            // again; the seed is used only on the first call for an index.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
