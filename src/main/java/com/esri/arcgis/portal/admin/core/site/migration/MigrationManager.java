/*
 * Keeps one process-wide record of the latest state reported for each upgrade stage, keyed by
 * stage name.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.portal.admin.core.site.StageState;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tracks the state of each stage of the site's upgrade.
 */
public class MigrationManager {
  private static final MigrationManager instance = new MigrationManager();

  private final Map<UpgradeStage.Name, StageState> stageStates = new EnumMap<UpgradeStage.Name, StageState>(
      UpgradeStage.Name.class);

  private MigrationManager() {
  }

  public static MigrationManager getInstance() {
    return instance;
  }

  /**
   * Synchronized because EnumMap isn't thread-safe; a later report for a stage replaces the
   * earlier one.
   */
  public synchronized void updateUpgradeStageState(UpgradeStage.Name stage, StageState state) {
    stageStates.put(stage, state);
  }
}
