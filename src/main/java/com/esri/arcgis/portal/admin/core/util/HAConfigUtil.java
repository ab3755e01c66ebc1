package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.discovery.admin.security.util.Util;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.migration.util.MigrationUtil;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.rest.util.KeyUtil;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.OSUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.ProcessUtil;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.portal.util.TemplateEditor;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * A utility class for Portal HA set up and failover/failback.
 */
public class HAConfigUtil {
  public static final String STANDBY_NODES = "standby.nodes";

  /**
   * UNKNOWN means the mode could not be determined.
   */
  private static enum DatabaseMode {
    MASTER_MODE,
    STANDBY_MODE,
    UNKNOWN;
  }

  private static final String GW_SECURITY_SHARED_KEY = "security.shared-key";

  private static final String SECURITY_SHARED_KEY = "security.shared.key";
  private static final String SECURITY_SHARED_KEY_ENCRYPTED = "security.shared.key.encrypted";
  /**
   * A value starting with this prefix is treated as already in stored form and is not encrypted
   * again.
   */
  private static final String CRYPT_PREFIX = "{crypt}";

  private static final Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
      PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());

  private HAConfigUtil() {
  }

  /**
   * Performs the basic configuration of the Portal standby database node. This function does the following:
   * <ol>
   * <li>Take a full snapshot of the master database and back up the old database directory to
   * <database-directory><current-timestamp>.</li>
   * <li>Configure the connection information required for streaming replication.</li>
   * <li>Configure the replication server.</li>
   * <li>Start the database using the full snapshot taken from the master database server.</li>
   * </ol>
   * If any of the steps fails, the database directory is restored from the backup.
   * </p>
   *
   * @param conn - The connection information.
   * @param contentStore - The content store.
   * @param dbDir - Full path to the standby node database directory.
   * @param logDir - Full path to the standby node logs directory.
   * @param dbPort - Port used by the standby database.
   * @throws Exception
   */
  public static void configureStandbyDatabase(ConfigStoreConnection conn, ContentStore contentStore, String dbDir,
      String logDir, int dbPort) throws Exception {
    // Defaults to updating the PGSQL configuration.
    configureStandbyDatabase(conn, contentStore, dbDir, logDir, dbPort, true);
  }

  /**
   * Performs the basic configuration of the Portal standby database node. This function does the following:
   * <ol>
   * <li>Take a full snapshot of the master database and back up the old database directory to
   * <database-directory><current-timestamp>.</li>
   * <li>Configure the connection information required for streaming replication.</li>
   * <li>Configure the replication server.</li>
   * <li>Start the database using the full snapshot taken from the master database server.</li>
   * </ol>
   * If any of the steps fails, the database directory is restored from the backup.
   * </p>
   *
   * @param conn - The connection information.
   * @param contentStore - The content store.
   * @param dbDir - Full path to the standby node database directory.
   * @param logDir - Full path to the standby node logs directory.
   * @param dbPort - Port used by the standby database.
   * @param isUpdatePGSQLConf - A flag indicating whether the PGSQL configuration must be updated.
   * @throws Exception
   */
  public static void configureStandbyDatabase(ConfigStoreConnection conn, ContentStore contentStore, String dbDir,
      String logDir, int dbPort, boolean isUpdatePGSQLConf) throws Exception {
    // The host is lowercased so the value stored in standby.nodes and written to logs is
    // consistent.
    String localHost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
    logger.log(Level.INFO, AdminLogCode.CONFIG_STANDBY_DATABASE.params(localHost));
    String masterNode = ConfigUtil.getMasterNode(contentStore);
    // For example, logDir "/logs" gives "/logs/database/pgsql.log".
    String pgLogFile = logDir + File.separator + "database" + File.separator + "pgsql.log";

    EnhancedProperties nodesProperties = contentStore.getNodesProperties();
    EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();

    /*
     * Get the replication user and password to use in various scripts.
     */
    String encryptedFlag = MigrationUtil.getProperty(portalHAConfigProperties, "replication.password.encrypted");
    String replicationPassword = MigrationUtil.getProperty(portalHAConfigProperties, "replication.password");
    // Only a case-insensitive "true" proceeds. Any other value, including "false" or a missing
    // property, ends in the exception at the bottom of the method.
    if (StringUtil.normalize(encryptedFlag, StringUtil.LOWER).equalsIgnoreCase("true")) {
      String replicationPasswordPlain = new Cryptographer().decrypt(replicationPassword);
      // The master is probed before the local server is stopped and its directory emptied, so an
      // unreachable master fails fast and leaves the standby data untouched.
      checkMasterHealth(nodesProperties, conn);

      // The backup is a sibling of dbDir, not a child. For example, "/data/db" becomes "/data/db"
      // followed by the current epoch milliseconds. The finally block deletes it on success and on
      // failure, after the catch has copied it back.
      String backupDbDir = dbDir + System.currentTimeMillis();
      try {
        // set the system property 'PGPASSWORD' to the replication user password
        System.setProperty("PGPASSWORD", replicationPasswordPlain);

        // stop database server if running.
        logger.log(Level.INFO, AdminLogCode.STOP_DATABASE);
        PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, dbPort);
        // The timeout is 300000 ms, which is five minutes. The stop command is issued again on
        // every pass until the server reports stopped or the time runs out.
        long timeout = System.currentTimeMillis() + 300000;
        String username = conn.getString("username");
        while (PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, dbPort, username)) {
          if (System.currentTimeMillis() > timeout) {
            throw new PortalException("Failed to stop the database server. The stop timed out.");
          }
          PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, dbPort);
        }
        // Back up the existing db directory by copying it to the
        // timestamped backup directory.
        File dbDirFile = new File(dbDir);
        // Only a non-empty existing directory is backed up and removed. When nothing is backed up,
        // both restore paths find no backup directory and skip the copy.
        if (dbDirFile.exists() && dbDirFile.list().length > 0) {
          if (!FileUtil.canWrite(dbDir)) {
            throw new PortalException(dbDir + " is unwriteable");
          }
          logger.log(Level.INFO, AdminLogCode.RENAMING_DB_DIRECTORY.params(dbDir));
          // The directory is copied aside and then deleted, so the snapshot script writes into a
          // fresh directory while the copy stays available for rollback.
          FileUtil.copyDir(dbDir, backupDbDir, true);
          // Delete old db directory.
          if (!FileUtil.deleteDir(dbDir))
          {
            throw new PortalException("Delete the DB directory '" + dbDir + "' failed.");
		      }
        }

        String scriptPath = null;
        /*
         * Substitute the parameters in the script template for this run.
         */
        if (OSUtil.isWindows()) {
          scriptPath = ConfigUtil.getTempDirFromPortalConfigFile() + File.separator + "createstandbydb" + ".bat";
          FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator
              + "standby/createstandbydb.windows", scriptPath, true);
          FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator
              + "standby/createstandbydb.windows", scriptPath + ".bak", true);
        } else {
          scriptPath = ConfigUtil.getTempDirFromPortalConfigFile() + File.separator + "createstandbydb" + ".sh";
          FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator
              + "standby/createstandbydb.linux", scriptPath + ".bak", true);
          FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator
              + "standby/createstandbydb.linux", scriptPath, true);
          ConfigUtil.chmod(ConfigUtil.getTempDirFromPortalConfigFile(), 700);
        }
        // Backslashes become forward slashes before the path is written into the script template.
        String runtimeDir = PathFinder.getRuntimeDir().replace('\\', '/');
        new TemplateEditor(scriptPath)
            .replace("@repuserpwd@", replicationPasswordPlain)
            .replace("@runtime@", runtimeDir)
            .replace("@dbdir@", dbDirFile.getAbsolutePath())
            .replace("@master@", masterNode)
            .replace("@repuser@", MigrationUtil.getProperty(portalHAConfigProperties, "replication.user"))
            .write();
        /*
         * Run the script and wait for it to finish, collecting its output.
         */
        logger.log(Level.INFO, AdminLogCode.HA_CREATING_FULL_DB_SNAPSHOT_OF_MASTER_DATABASE);

        String tempDirFromPortalConfigFile = ConfigUtil.getTempDirFromPortalConfigFile();
        String scriptName = PathFinder.addScriptExtension("createstandbydb");
        // A bare name is looked up on PATH by the shell. The "./" prefix runs the copied script
        // from the current directory instead.
        if (!OSUtil.isWindows()) {
          scriptName = "." + File.separator + scriptName;
        }

        ProcessBuilder builder = ProcessUtil.generateShellProcessBuilder(tempDirFromPortalConfigFile, scriptName);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // The output is read to the end before waitFor so the child cannot stall on a full pipe.
        // Merging stderr into it at the line above means one stream is enough to drain.
        String output = StreamUtil.readStringFromStream(process.getInputStream());
        process.waitFor();
        if (process.exitValue() != 0) {
          logger.log(Level.SEVERE, AdminLogCode.HA_FAILED_FULL_DB_SNAPSHOT_OF_MASTER_DB.params(output));
          throw new PortalException("Failed to take a full DB snapshot for the master database.");
        } else {
          // Exit code 0 is not enough: if the script output mentions "could not connect to
          // server", the partial snapshot is removed, the backup is copied back and the output is
          // thrown. The outer catch then copies the backup back a second time.
          if (StringUtils.containsIgnoreCase(output, "could not connect to server")) {
            // Delete the db directory as there may be some left over files from the snapshot script.
            if (dbDirFile.exists() && dbDirFile.list().length > 0) {
              if (!FileUtil.deleteDir(dbDir)) {
                throw new PortalException("Delete the '" + dbDir + "' failed.");
              }
            }

            // Copy the backup db directory to the original db directory, i.e. roll back if the backup dir exists.
            if ((new File(backupDbDir).exists() && new File(backupDbDir).list().length > 0)) {
              FileUtil.copyDir(backupDbDir, dbDir, true);
            }

            throw new PortalException(output);
          } else if (!output.equalsIgnoreCase("")) {
            logger.log(Level.INFO, AdminLogCode.HA_DB_SNAPSHOT_MASTER_DB.params(output));
          }
        }

        // Delete the createstandbydb script
        Path path = Paths.get(scriptPath);
        if (path.toFile().exists()) {
          Files.delete(path);
        }

        // Delete the createstandbydb script backup
        Path pathbak = Paths.get(scriptPath + ".bak");
        if (pathbak.toFile().exists()) {
          Files.delete(pathbak);
        }

        /*
         * Check to see if the promote.dat file exists in this database directory. If it does, delete it.
         */
        String promoteDatFilename = dbDir + File.separator + "promote.dat";
        // A promote.dat in the new directory is removed before the server starts as a standby.
        Path promoteLockPath = Paths.get(promoteDatFilename);
        if (promoteLockPath.toFile().exists()) {
          Files.delete(promoteLockPath);
        }

        /*
         * Create the postgresql.auto.conf file from the template file.
         */
        String filename = dbDir + File.separator + "postgresql.auto.conf";
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator + "standby/"
            + "postgresql.auto.conf", filename, true);
        String dbDirPath = dbDir.replace('\\', '/');
        TemplateEditor tp =
            new TemplateEditor(filename).replace("@master@", masterNode)
                .replace("@repuser@", MigrationUtil.getProperty(portalHAConfigProperties, "replication.user"))
                .replace("@repuserpwd@", replicationPasswordPlain).replace("@dbdir@", dbDirPath);
        tp.write();

        try {
          // Postgres starts in standby mode when standby.signal is present, and
          // getCurrentDatabaseMode reads the same file. A failure to create it is only logged at
          // debug level.
          File standbySignalFile = new File(dbDir + File.separator + "standby.signal");
          if (!standbySignalFile.exists()) {
            standbySignalFile.createNewFile();
          }
        } catch (Exception e) {
          logger.debug(e);
        }

        // Set correct permissions
        if (!OSUtil.isWindows()) {
          ConfigUtil.chmod(dbDir, 700);
        }

        // Update the database parameters in the PGSQL configuration if required.
        if (isUpdatePGSQLConf)
          ConfigUtil.updatePGSQLConf(dbDir, logDir);

        // Start the standby database
        logger.log(Level.INFO, AdminLogCode.STARTING_DATABASE);

        // The server is started, given 5 seconds, and started once more if it is not running.
        // After that it is polled every 500 ms for up to five minutes.
        PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, pgLogFile, dbPort);
        Thread.sleep(5000);
        if (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, dbPort, username)) {
          PostgresUtil.startServer(PathFinder.getDBHomeDir(), dbDir, pgLogFile, dbPort);
        }
        timeout = System.currentTimeMillis() + 300000;
        while (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dbDir, dbPort, username)) {
          if (System.currentTimeMillis() > timeout) {
            throw new PortalException("Failed to start the database server. The startup timed out.");
          }
          Thread.sleep(500);
        }
        // Save the host of the standby node in the nodes properties
        storeStandbyHost(localHost, contentStore);
        logger.log(Level.INFO, AdminLogCode.CONFIG_STANDBY_DATABASE_SUCCESS.params(localHost));
      } catch (Exception e) {
        Path backupPath = Paths.get(backupDbDir);
        File backupDir = backupPath.toFile();
        if (backupDir.exists() && backupDir.list().length > 0) {
          // A standby started on the partial snapshot is stopped and the snapshot removed, so the
          // restored directory holds only the backup's files.
          PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dbDir, dbPort);
          FileUtil.deleteDir(dbDir);
          FileUtil.copyDir(backupDbDir, dbDir, true);
        }
        logger.log(Level.SEVERE, AdminLogCode.HA_CONFIG_STANDBY_DATABASE_FAIL.params(localHost), e);
        throw new PortalException(AdminLogCode.HA_CONFIG_STANDBY_DATABASE_FAIL.params(localHost), e);
      } finally {
        Path backupDbPath = Paths.get(backupDbDir);
        File backupDir = backupDbPath.toFile();
        if (backupDir.exists()) {
          try {
            FileUtil.deleteDir(backupDbDir);
          } catch (Exception e) {
            logger.debug(e);
            logger.debug("Failed to delete the backup db directory: " + backupDbDir);
          }
        }
      }
    } else {
      throw new PortalException(
          "Invalid replication.password.encrypted in the haConfig.properties file. It should false or true ");
    }
  }

  /**
   * Updates the standby node configuration, including the configuration of the standby database. If this function
   * executes successfully, then the standby is ready to establish a streaming connection with the master postgres
   * database and then begin to replicate database content.
   *
   * @param conn - The connection information.
   * @param contentStore - The content store.
   * @param dbDir - Full path to the standby database directory.
   * @param logDir - Full path to the standby database logs directory.
   * @param dbPort - Port used by the standby database.
   * @return The connection information.
   * @throws Exception
   */
  public static ConfigStoreConnection configureStandbyNode(ConfigStoreConnection conn, ContentStore contentStore,
      String dbDir, String logDir, int dbPort) throws Exception {
    // Create a full DB snapshot from the master DB server and start the standby server
    configureStandbyDatabase(conn, contentStore, dbDir, logDir, dbPort);
    // The file is ".config-store-connection.json" inside dbDir. If the snapshot brought one, it
    // replaces the passed connection; otherwise the passed connection is returned unchanged.
    String configFile =
        new StringBuilder().append(dbDir).append(File.separator).append(".").append("config-store-connection.json")
            .toString();
    File f = new File(configFile);
    if (f.exists()) {
      conn = ConfigStoreFactory.readConnectionFromDisk(f.getAbsolutePath());
    }
    return conn;
  }

  /**
   * Verifies if a fail back condition exists in the current Portal HA deployment.
   *
   * @param conn - The connection information.
   * @return always false.
   * @throws Exception
   */
  @SuppressWarnings("unused")
  public static boolean isHAFailBack(ConfigStoreConnection conn) throws Exception {
    /*
     * If this is not a Portal HA deployment, no need to continue in the function.
     */
    if (!isPortalHA(conn)) {
      return false;
    }

    /*
     * Do not enter the fail back scenario if we cannot determine the current database mode.
     */
    DatabaseMode currentMode = getCurrentDatabaseMode();
    if (currentMode == DatabaseMode.UNKNOWN) {
      return false;
    }

    /*
     * No further check is done.
     */
    return false;
  }

  /**
   * Returns the host of the standby node.
   *
   * @param contentStore - The content store.
   * @return host of the standby node.
   */
  public static String getStandbyNode(ContentStore contentStore) throws Exception {
    if (contentStore == null) {
      return null;
    }

    String standbyNode = null;
    EnhancedProperties nodesProperties = contentStore.getNodesProperties();
    if (nodesProperties != null) {
      // The first entry of nodes standby.nodes wins. The HA config is consulted only when that is
      // blank. If its first standby is this host, master.node is returned instead, so the result
      // is the other node as seen from here.
      standbyNode = getStandbyNode(MigrationUtil.getProperty(nodesProperties, STANDBY_NODES, false));
    }

    if (StringUtils.isBlank(standbyNode)) {
      EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();
      standbyNode = getStandbyNode(MigrationUtil.getProperty(portalHAConfigProperties, STANDBY_NODES));
      if (IPUtil.isHostIdentical(standbyNode, IPUtil.getFQLocalHost())) {
        standbyNode = MigrationUtil.getProperty(portalHAConfigProperties, "master.node");
      }
    }

    return standbyNode;
  }

  /**
   * Returns the standby nodes value.
   *
   * @param properties - The nodes.property file in the content store.
   * @return - the comma separated list of standby nodes.
   * @throws Exception
   */
  private static String getStandbyNodes(EnhancedProperties properties) throws Exception {
    String standbyNodes = null;
    if (properties != null) {
      String masterNode = getMasterNode(properties);

      standbyNodes = MigrationUtil.getProperty(properties, STANDBY_NODES);
      // A master that also appears among the standby nodes is rejected. getExpectedDatabaseMode
      // catches this and reports UNKNOWN.
      if (isInside(masterNode, standbyNodes)) {
        throw new Exception("The value for the standby nodes property is invalid. The master node \"" + masterNode
            + "\" is identical to one node in the list of standby nodes \"" + standbyNodes + "\"");
      }
    }

    return standbyNodes;
  }

  /**
   * Removes the specified host from the standby.nodes property in the nodes properties of the content store. The
   * nodes properties are saved with the remaining standby nodes.
   *
   * @param host - The host to be removed from the nodes property file.
   * @param contentStore - The content store.
   * @throws Exception
   */
  public static void removeStandbyHost(String host, ContentStore contentStore) throws Exception {
    if (StringUtils.isBlank(host) || contentStore == null) {
      return;
    }

    EnhancedProperties nodesProperties = contentStore.getNodesProperties();
    if (nodesProperties == null) {
      // no nodes.properties file exists yet. nothing to remove.
      return;
    }

    // Obtain the contents of the standby.nodes property.
    String standbyNodesValue = MigrationUtil.getProperty(nodesProperties, "standby.nodes", true);
    String updatedStandbyNodesValue = "";
    // The split trims spaces around commas, and the rebuilt list has none. For example, "a, b ,c"
    // with b removed becomes "a,c". Removing every entry stores an empty value.
    String[] standbyNodes = standbyNodesValue.split("\\s*,\\s*");
    for (int i = 0; i < standbyNodes.length; i++) {
      if (!IPUtil.isHostIdentical(standbyNodes[i], host)) {
        if (StringUtils.isBlank(updatedStandbyNodesValue)) {
          updatedStandbyNodesValue = standbyNodes[i];
        } else {
          updatedStandbyNodesValue += ("," + standbyNodes[i]);
        }
      }
    }

    nodesProperties.setProperty("standby.nodes", updatedStandbyNodesValue);
    contentStore.saveNodesProperties(nodesProperties);
  }

  public static void updatePghbaInHA(ContentStore contentStore, String dbDir, ConfigStoreConnection conn) {
    try {
      String localHost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      String standbyNode = getStandbyNode(contentStore);

      // Resetting pg_hba.conf to default before updating.
      String pgHbaPath = dbDir + File.separator + "pg_hba.conf";
      // pg_hba.conf is reset from the master template on every call, so the placeholders below are
      // always present to replace. A .bak copy is written alongside it.
      if (OSUtil.isWindows()) {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator + "master/" + "pg_hba.conf.windows", pgHbaPath, true);
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator + "master/" + "pg_hba.conf.windows", pgHbaPath + ".bak", true);
      } else {
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator + "master/" + "pg_hba.conf.linux", pgHbaPath, true);
        FileUtil.copyFile(PathFinder.getTemplateDir() + File.separator + "portalha" + File.separator + "master/" + "pg_hba.conf.linux", pgHbaPath + ".bak", true);
      }

      EnhancedProperties portalHAConfigProperties = contentStore.getPortalHAConfigProperties();
      String replicationUser = MigrationUtil.getProperty(portalHAConfigProperties, "replication.user");
      List<String> standbyNodeList =
          Arrays.asList(MigrationUtil.getProperty(portalHAConfigProperties, "standby.nodes").split("\\s*,\\s*"));
      // This is a second fallback, used only when getStandbyNode returned empty. It takes the
      // first standby.nodes entry from the HA config, or master.node when that entry is this host.
      if (StringUtils.isEmpty(standbyNode)) {
        standbyNode = standbyNodeList.get(0);

        // if the first standby node is this host, use the master node instead
        if (IPUtil.isHostIdentical(standbyNode, localHost)) {
          standbyNode = MigrationUtil.getProperty(portalHAConfigProperties, "master.node");
        }
      }

      String masterIP = IPUtil.getIPFromHost(localHost);
      String standbyIP = IPUtil.getIPFromHost(standbyNode);
      String dbUser = conn.getString("username");

      TemplateEditor tp =
          new TemplateEditor(pgHbaPath).replace("@dbuser@", dbUser).replace("@repuser@", replicationUser)
              .replace("@master@", ConfigUtil.normalizePGClientIP(localHost))
              .replace("@standby@", ConfigUtil.normalizePGClientIP(standbyNode));
      // When an IP lookup returns empty, its placeholder is left in the file unreplaced.
      if (!StringUtils.isEmpty(masterIP)) {
        tp = tp.replace("@masterip@", ConfigUtil.normalizePGClientIP(masterIP));
      }
      if (!StringUtils.isEmpty(standbyIP)) {
        tp = tp.replace("@standbyip@", ConfigUtil.normalizePGClientIP(standbyIP));
      }
      tp.write();
    } catch (Exception e) {
      logger.debug(e);
      throw new PortalException(e);
    }
  }

  /**
   * This method will retrieve the shared key from the portal config properties and write it back into the Gateway
   * config properties and the portal-config.properties file
   *
   * @param contentStore contentstore
   */
  public static void updateKeys(ContentStore contentStore) {
    try {
      String sharedKey = null;
      Properties portalConfigProperties = contentStore.getPortalConfigProperties();

      if (portalConfigProperties != null) {
        String storedKey = portalConfigProperties.getProperty(SECURITY_SHARED_KEY);
        sharedKey = storedKey;

        // Null values and values starting with {crypt} pass through unchanged. Any other value is
        // decrypted when flagged as encrypted and then encrypted again, so sharedKey holds the
        // encrypted form from here on.
        if (!(storedKey == null || storedKey.startsWith(CRYPT_PREFIX))) {
          if (portalConfigProperties.containsKey(SECURITY_SHARED_KEY_ENCRYPTED) &&
              Boolean.parseBoolean(portalConfigProperties.getProperty(SECURITY_SHARED_KEY_ENCRYPTED))) {
            sharedKey = KeyUtil.decryptKey(storedKey);
          }
          // Store the token shared key encrypted.
          sharedKey = KeyUtil.encryptKey(sharedKey, true);
        }
      }

      if (StringUtils.isBlank(sharedKey)) {
        throw new PortalException("Could not find the token shared key in the archive location.");
      }

      TokenConfig config = null;
      SiteManager siteManager = SiteManager.getInstance();
      // This allows up to five attempts 1 second apart, and the fifth failure throws. When the
      // loop exits normally, config was set by the break, so it is never null below.
      int retries = 5; // at most 5 retries
      while (retries > 0) {
        try {
          config = siteManager.getSiteSecurityManager().getTokenConfiguration();
          break;
        } catch (Exception e) {
          if (--retries == 0) {
            logger.log(Level.SEVERE, AdminLogCode.ERROR_CONNECTING_CONFIG_STORE, e);
            throw new PortalException(AdminLogCode.ERROR_CONNECTING_CONFIG_STORE);
          }
          logger.log(Level.DEBUG, AdminLogCode.COULD_NOT_CONNECT_TO_CONFIG_STORE_RETRYING, e);
          Thread.sleep(1000);
        }
      }
      config.encrypt();
      String token = config.getSharedKeyToken();

      // Write keys to Gateway config properties
      EnhancedProperties gwProperties = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());

      // The gateway uses the hyphenated key name, while portal-config.properties uses the dotted
      // one. Both receive the same stored key value.
      gwProperties.setProperty(GW_SECURITY_SHARED_KEY, sharedKey);
      gwProperties.setProperty(GW_SECURITY_SHARED_KEY + ".token", token);
      logger.debug("Successfully updated tokens in gw-config.properties file for HA");
      gwProperties.save();

      // Write key to portal config properties
      String portalConfigFile = PathFinder.getConfigDir() + File.separator + "portal-config.properties";

      ConfigUtil
          .setProperty(portalConfigFile, SECURITY_SHARED_KEY, sharedKey,
              "\n" +
                  " At 10.2.1 you must use the Adminstrative API for Portal to add or update configuration properties. \n"
                  +
                  " This file is used internally by the Portal. \n" +
                  " PLEASE DO NOT CHANGE THIS FILE DIRECTLY. USE THE PORTAL ADMIN DIRECTORY INSTEAD. \n");
      // The flag is written as "true" because the value just stored is in encrypted form.
      ConfigUtil.setProperty(portalConfigFile, SECURITY_SHARED_KEY_ENCRYPTED, "true", "\n" +
          " At 10.2.1 you must use the Adminstrative API for Portal to add or update configuration properties. \n" +
          " This file is used internally by the Portal. \n" +
          " PLEASE DO NOT CHANGE THIS FILE DIRECTLY. USE THE PORTAL ADMIN DIRECTORY INSTEAD. \n");

    } catch (Exception e) {
      // Every failure, including the missing-key case, is rethrown as a PortalException carrying
      // this host and the cause's message.
      logger.log(Level.SEVERE,
          AdminLogCode.COULD_NOT_UPDATE_KEYS_IN_MACHINE.params(IPUtil.getFQLocalHost(), e.getMessage()));
      throw new PortalException(
          AdminLogCode.COULD_NOT_UPDATE_KEYS_IN_MACHINE.params(IPUtil.getFQLocalHost(), e.getMessage()));
    }
  }

  /**
   * Checks to see if the master database server is available and accepts the connection credentials. The function
   * will wait for up to 30 seconds for the master server to become available. If the server is not available within
   * this timeframe, the function throws an exception.
   *
   * @param properties - The nodes.properties from the content.store location.
   * @param connection - The DB connection object.
   * @throws InterruptedException
   */
  private static void checkMasterHealth(EnhancedProperties properties, ConfigStoreConnection connection)
      throws InterruptedException {
    if (properties != null) {
      String masterNode = getMasterNode(properties);
      // wait up to 30 seconds for the master node to become alive.
      long timeout = System.currentTimeMillis() + 30000;
      // Polling runs every 500 ms until 30 seconds have passed. Each probe may itself block for up
      // to 5 seconds on the socket connect, so the total wait can exceed 30 seconds.
      // DEFAULT_DB_PORT must parse as an integer.
      while (!isMasterAlive(masterNode, Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT")),
          connection)) {
        if (System.currentTimeMillis() > timeout) {
          throw new PortalException(AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN);
        }
        Thread.sleep(500);
      }
    } else {
      throw new PortalException(AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
    }
  }

  private static DatabaseMode getCurrentDatabaseMode() throws Exception {
    DatabaseMode currentMode = DatabaseMode.UNKNOWN;
    try {
      // The presence of standby.signal means STANDBY_MODE and its absence means MASTER_MODE.
      // UNKNOWN is returned only when resolving the DB directory throws.
      File standbySignalFile = new File(ConfigUtil.getDBDir(), "standby.signal");
      if (standbySignalFile.exists()) {
        currentMode = DatabaseMode.STANDBY_MODE;
      } else {
        currentMode = DatabaseMode.MASTER_MODE;
      }
    } catch (Exception e) {
      logger.debug("Failed to get current database mode.");
      logger.debug(e);
    }

    return currentMode;
  }

  /**
   * Checks to see whether this node is expected to be the master or standby database instance. If it is in the master
   * node list, then it should be the master; if it is in the standby node list, then it should be the standby
   *
   * @return MASTER_MODE or STANDBY_MODE depending on this node is in the master node or standby node list. It returns
   *         UNKNOWN if this node is not in either list or no content store JSON is available.
   * @throws Exception
   */
  private static DatabaseMode getExpectedDatabaseMode() throws Exception {
    DatabaseMode expectedMode = DatabaseMode.UNKNOWN;
    try {
      String localHost = StringUtil.normalize(IPUtil.getFQLocalHost(), StringUtil.LOWER);
      try (ContentStore store =
          ConfigUtil.validateAndCreateStore("content",
              ConfigUtil.getContentStoreJsonFromConfigFile())) {
        EnhancedProperties nodesProperties = store.getNodesProperties();
        if (nodesProperties != null) {
          String masterNode = getMasterNode(nodesProperties);
          String standbyNodes = getStandbyNodes(nodesProperties);
          // The master is checked first, so MASTER_MODE wins when this host matches the master.
          // The store is closed by try-with-resources.
          if (isInside(localHost, masterNode)) {
            expectedMode = DatabaseMode.MASTER_MODE;
          } else if (isInside(localHost, standbyNodes)) {
            expectedMode = DatabaseMode.STANDBY_MODE;
          }
        } else {
          logger.log(Level.SEVERE, AdminLogCode.NODES_PROP_FILE_NOT_FOUND);
        }
      }
    } catch (Exception e) {
      logger.debug("Failed to get expected databasea mode.");
      logger.debug(e);
    }
    return expectedMode;
  }

  /**
   * Returns the IP address of the master node.
   *
   * @param properties - The nodes.property file in the content store.
   * @return - IP address of the master node.
   */
  private static String getMasterNode(EnhancedProperties properties) {
    String masterNode = null;
    if (properties != null) {
      // There must be exactly one entry. For example, "h1,h2" throws MORE_THAN_ONE_NODE, and an
      // empty value throws MASTER_PROP_FILE_EMPTY.
      String[] masterNodes = MigrationUtil.getProperty(properties, "master.node", true).split("\\s*,\\s*");
      if (masterNodes.length > 1) {
        throw new PortalException(AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);
      } else {
        if (!masterNodes[0].isEmpty()) {
          masterNode = masterNodes[0].trim();
        } else {
          throw new PortalException(AdminLogCode.MASTER_PROP_FILE_EMPTY);
        }
      }
    } else {
      throw new PortalException(AdminLogCode.MASTER_PROP_FILE_NOT_FOUND);
    }

    return masterNode;
  }

  /**
   * Returns the first of the standby nodes.
   *
   * @param standbyNodesValue - The comma separated list of standby nodes.
   * @return - the first standby node, or null if there is none.
   */
  private static String getStandbyNode(String standbyNodesValue) {
    String standbyNode = null;
    if (StringUtils.isNotBlank(standbyNodesValue)) {
      // The split trims spaces around commas. For example, "h1 , h2" yields "h1".
      List<String> standbyNodes = Arrays.asList(standbyNodesValue.split("\\s*,\\s*"));
      if (!standbyNodes.isEmpty()) {
        standbyNode = standbyNodes.get(0);
      }
    }

    return standbyNode;
  }

  private static boolean isInside(String host, String hostList) {
    boolean isInside = false;
    // hostList is a comma-separated list and must not be null. host is compared to each entry with
    // isHostIdentical rather than string equality.
    String[] hosts = hostList.split("\\s*,\\s*");
    for (int i = 0; i < hosts.length; i++) {
      if (IPUtil.isHostIdentical(host, hosts[i])) {
        isInside = true;
        break;
      }
    }

    return isInside;
  }

  /**
   * Checks to see if the Postgres database server is available.
   *
   * @param masterNode - The IP address of the master node.
   * @param dbPort - The database server port number.
   * @param connection - The DB connection object.
   * @return true - If the master database server is alive.
   */
  private static boolean isMasterAlive(String masterNode, int dbPort, ConfigStoreConnection connection) {
    boolean isAlive = false;

    if (isNodeAlive(masterNode, dbPort)) {
      // The JDBC URL always uses DEFAULT_DB_PORT, while the socket probe uses dbPort. The node
      // counts as alive only if the TCP connect succeeds and a login with the config store
      // credentials succeeds.
      String url =
          "jdbc:postgresql://" + masterNode + ":" + AdminProperties.get("DEFAULT_DB_PORT") + "/"
              + AdminProperties.get("DEFAULT_DB_NAME");
      Connection dbConnection = null;
      try {
        dbConnection =
            DriverManager.getConnection(url, connection.getString("username"), connection.getString("password"));

        isAlive = true;
      } catch (Exception e) {
        logger.debug(e.getLocalizedMessage());
      } finally {
        try {
          if (dbConnection != null) {
            dbConnection.close();
          }
        } catch (Exception e) {
        }
      }
    }

    return isAlive;
  }

  /**
   * Checks if the given host accepts connections on the given port.
   *
   * @param host - The IP address of the node to check whether the Postgres database server is running.
   * @param port - The database server port number.
   * @return true - If a connection to the port could be made.
   */
  private static boolean isNodeAlive(String host, int port) {
    Socket s = new Socket();
    boolean isAlive = false;

    try {
      s.setReuseAddress(true);
      // This uses a 5 second connect timeout. Any exception counts as not alive, and the socket is
      // always closed.
      s.connect(new InetSocketAddress(host, port), 5000);
      isAlive = s.isConnected();
    } catch (Exception e) {
    } finally {
      try {
        s.close();
      } catch (Exception e) {
      }
    }

    return isAlive;
  }

  /**
   * Verifies if this is a Portal HA deployment.
   *
   * @return true if the connection string contains more than one server; otherwise, false.
   */
  private static boolean isPortalHA(ConfigStoreConnection connection) {
    // connection will be null if it's a new creation
    if (connection == null) {
      return false;
    }

    // A connection string naming more than one server is taken as an HA deployment.
    List<String> servers = Util.splitJDBCUrlsIntoServers(connection.getString("connectionString"));
    return (servers.size() > 1);
  }

  private static void storeStandbyHost(String host, ContentStore contentStore) throws Exception {
    // Do not store if the local host or contentStore are not available -- nowhere to store the host.
    if (StringUtils.isBlank(host) || contentStore == null) {
      return;
    }

    EnhancedProperties nodesProperties = contentStore.getNodesProperties();
    if (nodesProperties == null) {
      throw new PortalException("Unable to find the nodes.properties file");
    }

    // store the new IP address (if it doesn't already exist in the list). Skip
    // if the IP address already exists in the list.
    String masterNodeValue = ConfigUtil.getMasterNode(contentStore);
    // The arguments are reversed compared with other calls: host is treated as the list. With a
    // single host this compares the master to host directly.
    if (isInside(masterNodeValue, host)) {
      throw new Exception("Unable to store the \"" + host + "\" to the standby nodes property. The master node \""
          + masterNodeValue + "\" is identical to the \"" + host + "\"");
    }

    // Obtain the contents of the standby.nodes property.
    String standbyNodesValue = MigrationUtil.getProperty(nodesProperties, "standby.nodes");
    // Duplicates are detected with isHostIdentical, not string equality. For example, adding "h2"
    // to "h1" gives "h1,h2", and adding it again leaves the value as is, though the properties are
    // still saved.
    boolean haveDuplicate = false;
    String[] standbyNodes = standbyNodesValue.split("\\s*,\\s*");
    for (int i = 0; i < standbyNodes.length; i++) {
      if (IPUtil.isHostIdentical(standbyNodes[i], host)) {
        haveDuplicate = true;
        break;
      }
    }

    if (!haveDuplicate) {
      if (standbyNodesValue.equalsIgnoreCase("")) {
        standbyNodesValue = host;
      } else {
        standbyNodesValue += ("," + host);
      }
    }

    nodesProperties.setProperty("standby.nodes", standbyNodesValue);
    contentStore.saveNodesProperties(nodesProperties);
  }
}
