/*
 * Runs the standby and key jobs of HAConfigUtil against one live PostgreSQL master that is started
 * once for the whole class, under a temporary base directory that is deleted at the end. Before
 * any test runs, the config, temp and log settings are pointed into that base, and the master gets
 * a table with one row that a replica must be able to show. Each test builds a fresh content store
 * and an old standby data directory through helpers that share a numbering counter. Standby
 * servers are stopped after each test. The failure tests check that the old directory survives or
 * is put back.
 */
package com.esri.arcgis.portal.admin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.admin.rest.util.KeyUtil;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PostgresUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The high-availability and key jobs against a real PostgreSQL master.
 */
public class HAConfigUtilDatabaseTest {
  /**
   * Static so that the master's base directory and the counter outlive the separate test instance
   * JUnit creates for each test. The counter keeps the store and standby directory names unique
   * across all tests, for example store1, standby2, store3.
   */
  private static Path base;
  private static MasterDatabase master;
  private static int run;

  private final List<String> standbyDirs = new ArrayList<String>();

  @BeforeClass
  public static void startMaster() throws Exception {
    base = MasterDatabase.createBaseDir();
    // Set before the master starts. The key tests later read CONFIG_DIR back to find the gw-config
    // and portal-config files.
    System.setProperty("CONFIG_DIR", base.resolve("config").toString());
    System.setProperty("TEMP_DIR", base.resolve("temp").toString());
    System.setProperty("LOG_DIR", base.resolve("logs").toString());
    master = MasterDatabase.start(base);
    try (Connection db = MasterDatabase.connect(MasterDatabase.HOST, MasterDatabase.PORT, MasterDatabase.DB_NAME)) {
      // This row exists only on the master. Reading it on a standby proves that the standby's data
      // was copied from the master.
      db.createStatement().execute("CREATE TABLE written_on_master (name TEXT)");
      db.createStatement().execute("INSERT INTO written_on_master VALUES ('first row')");
    }
  }

  @AfterClass
  public static void stopMaster() throws Exception {
    // The master is null when start failed, so stopping is skipped, but the base directory is
    // still removed.
    if (master != null) {
      master.stop();
    }
    FileUtil.deleteDir(base.toString());
  }

  @After
  public void stopStandbys() throws Exception {
    // Called even for directories where no server ever ran. stopServer hands back pg_ctl's exit
    // code without throwing, so cleanup goes on through every directory. The port argument is not
    // used by stopServer, so 0 is passed.
    for (String dbDir : standbyDirs) {
      PostgresUtil.stopServer(AdminProperties.get("DB_HOME_DIR"), dbDir, 0);
    }
  }

  @Test
  public void configureStandbyDatabaseStartsAReplicaOfTheMaster() throws Exception {
    // The master is named by its real listen address, and the right replication password is stored
    // encrypted with the flag set to true, so every check of the job should pass.
    ContentStore store = store(MasterDatabase.HOST, MasterDatabase.REP_PASSWORD, "true");
    String dbDir = oldDbDir();
    int port = freePort();

    HAConfigUtil.configureStandbyDatabase(connection(), store, dbDir, base.resolve("standby-logs").toString(), port);

    // pg_is_in_recovery() returning true shows that the new server is a replica, and the row shows
    // that it carries the master's data.
    try (Connection standby = MasterDatabase.connect(MasterDatabase.HOST, port, MasterDatabase.DB_NAME);
        ResultSet rs = standby.createStatement().executeQuery(
            "SELECT pg_is_in_recovery(), (SELECT name FROM written_on_master)")) {
      assertTrue(rs.next());
      assertTrue(rs.getBoolean(1));
      assertEquals("first row", rs.getString(2));
    }
    // standby.signal is the file PostgreSQL reads to start a data directory in standby mode.
    assertTrue(Files.exists(Paths.get(dbDir, "standby.signal")));
    // The expected standby list is exactly this host's fully qualified name in lower case.
    assertEquals(IPUtil.getFQLocalHost().toLowerCase(), store.getNodesProperties().getProperty("standby.nodes"));
  }

  @Test
  public void configureStandbyNodeReturnsTheConnectionTheSnapshotBrought() throws Exception {
    // The file is put into the master's data directory so that the snapshot copies it to the
    // standby. The username is swapped so the test can tell which connection came back: the
    // replace matches DB_USER followed by its closing quote, so "username":"dbadmin" becomes
    // "username":"owner", and "dbadmin-pw" is left untouched.
    Path connectionFile = master.dataDir.resolve(".config-store-connection.json");
    String brought = MasterDatabase.connectionJson().replace(MasterDatabase.DB_USER + "\"", "owner\"");
    Files.write(connectionFile, brought.getBytes(StandardCharsets.UTF_8));
    // As root, the server's OS user must own the file for the copy to include it.
    MasterDatabase.giveToDbUser(connectionFile);
    try {
      ConfigStoreConnection conn = HAConfigUtil.configureStandbyNode(connection(),
          store(MasterDatabase.HOST, MasterDatabase.REP_PASSWORD, "true"), oldDbDir(),
          base.resolve("standby-logs").toString(), freePort());
      assertEquals("owner", conn.getString("username"));
    } finally {
      // Removed afterwards so that snapshots taken by later tests do not carry this connection
      // file.
      Files.delete(connectionFile);
    }
  }

  @Test
  public void configureStandbyDatabaseRefusesAnUnencryptedPassword() throws Exception {
    String dbDir = oldDbDir();
    try {
      // The password is still encrypted by store(), but the flag says "false". The job is expected
      // to refuse with a message that names the flag property and to leave old.txt in place.
      HAConfigUtil.configureStandbyDatabase(connection(), store(MasterDatabase.HOST, "plain", "false"), dbDir,
          base.resolve("standby-logs").toString(), freePort());
      fail();
    } catch (PortalException e) {
      assertTrue(e.getMessage().contains("replication.password.encrypted"));
    }
    assertTrue(Files.exists(Paths.get(dbDir, "old.txt")));
  }

  @Test
  public void configureStandbyDatabaseLeavesTheDirectoryWhenTheMasterIsDown() throws Exception {
    String dbDir = oldDbDir();
    try {
      HAConfigUtil.configureStandbyDatabase(connection(), store("127.0.0.3", MasterDatabase.REP_PASSWORD, "true"),
          dbDir, base.resolve("standby-logs").toString(), freePort());
      fail();
    } catch (PortalException e) {
      assertEquals(com.esri.arcgis.portal.admin.AdminLogCode.JOIN_SITE_PRIMARYDB_DOWN.getCode(),
          e.getLogCode().getCode());
    }
    // Exactly one entry, old.txt, means that nothing was added to or removed from the directory.
    assertEquals(1, Paths.get(dbDir).toFile().list().length);
    assertTrue(Files.exists(Paths.get(dbDir, "old.txt")));
  }

  @Test
  public void configureStandbyDatabaseRestoresTheDirectoryWhenTheSnapshotFails() throws Exception {
    String dbDir = oldDbDir();
    try {
      // Only the replication password is wrong, so the master is reachable but the snapshot fails.
      // The error's cause is expected to mention the snapshot.
      HAConfigUtil.configureStandbyDatabase(connection(), store(MasterDatabase.HOST, "wrong-password", "true"),
          dbDir, base.resolve("standby-logs").toString(), freePort());
      fail();
    } catch (PortalException e) {
      assertTrue(e.getCause().getMessage().contains("snapshot"));
    }
    // old.txt keeping its text and PG_VERSION being absent show that the old contents were
    // restored and that no partial copy of the data directory remains.
    assertEquals("old data", new String(Files.readAllBytes(Paths.get(dbDir, "old.txt")), StandardCharsets.UTF_8));
    assertFalse(Files.exists(Paths.get(dbDir, "PG_VERSION")));
  }

  @Test
  public void configureStandbyDatabaseRefusesAMasterThatIsThisHost() throws Exception {
    // Naming this host as the master makes the job compare the master with itself and refuse with
    // an "is identical to" message.
    ContentStore store = store(IPUtil.getFQLocalHost(), MasterDatabase.REP_PASSWORD, "true");
    String dbDir = oldDbDir();
    try {
      HAConfigUtil.configureStandbyDatabase(connection(), store, dbDir, base.resolve("standby-logs").toString(),
          freePort());
      fail();
    } catch (PortalException e) {
      assertTrue(e.getCause().getMessage().contains("is identical to"));
    }
    // No standby node may be recorded when the job refuses.
    assertEquals("", store.getNodesProperties().getProperty("standby.nodes", ""));
    // The started snapshot is replaced by the backup, not mixed with it.
    assertEquals(1, Paths.get(dbDir).toFile().list().length);
  }

  @Test
  public void updateKeysStoresTheKeyAndTokenEncrypted() throws Exception {
    // The token key is stored in the master's token_config table, while the shared key sits in
    // plain form in portal-config with the encrypted flag set to false.
    writeTokenConfig("token-key");
    Path configDir = Paths.get(System.getProperty("CONFIG_DIR"));
    ContentStore store = keyStore("shared-key", "false");

    HAConfigUtil.updateKeys(store);

    Properties gw = new EnhancedProperties(configDir.resolve("gw-config.properties").toString());
    // Both keys are expected in gw-config in encrypted form that decrypts back to the originals.
    assertEquals("shared-key", KeyUtil.decryptKey(gw.getProperty("security.shared-key")));
    assertEquals("token-key", KeyUtil.decryptKey(gw.getProperty("security.shared-key.token")));
    Properties portalConfig = new EnhancedProperties(configDir.resolve("portal-config.properties").toString());
    // portal-config is expected to be rewritten with the same encrypted value as gw-config and its
    // flag turned to true.
    assertEquals(gw.getProperty("security.shared-key"), portalConfig.getProperty("security.shared.key"));
    assertEquals("true", portalConfig.getProperty("security.shared.key.encrypted"));
  }

  @Test
  public void updateKeysKeepsKeysInStoredFormAndDecryptsFlaggedOnes() throws Exception {
    writeTokenConfig("token-key");
    Path gwFile = Paths.get(System.getProperty("CONFIG_DIR"), "gw-config.properties");

    // A value that begins with {crypt} and has the flag false is expected to be copied as it
    // stands, not encrypted again.
    HAConfigUtil.updateKeys(keyStore("{crypt}stored", "false"));
    assertEquals("{crypt}stored", new EnhancedProperties(gwFile.toString()).getProperty("security.shared-key"));

    // A value encrypted with Cryptographer and flagged true is expected to be stored so that
    // decryptKey yields the plain "flagged".
    HAConfigUtil.updateKeys(keyStore(new Cryptographer().encrypt("flagged"), "true"));
    assertEquals("flagged",
        KeyUtil.decryptKey(new EnhancedProperties(gwFile.toString()).getProperty("security.shared-key")));
  }

  /**
   * Writes the config-store connection file into CONFIG_DIR, pointing at the master, then loads
   * the config-store schema. The schema path is relative, so the tests must run from the module
   * root. Both key tests run the schema against the same master, so the script must tolerate being
   * run again.
   */
  private static void writeTokenConfig(String key) throws Exception {
    Path configDir = Paths.get(System.getProperty("CONFIG_DIR"));
    Files.createDirectories(configDir);
    Files.write(configDir.resolve("config-store-connection.json"),
        MasterDatabase.connectionJson().getBytes(StandardCharsets.UTF_8));
    String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema/config-store.sql")),
        StandardCharsets.UTF_8);
    try (Connection db = MasterDatabase.connect(MasterDatabase.HOST, MasterDatabase.PORT, MasterDatabase.DB_NAME)) {
      db.createStatement().execute(schema);
      // Clearing the table first leaves exactly one token row, the one inserted next.
      db.createStatement().execute("DELETE FROM token_config");
      try (PreparedStatement insert = db.prepareStatement("INSERT INTO token_config (shared_key) VALUES (?)")) {
        insert.setString(1, key);
        insert.executeUpdate();
      }
    }
  }

  /**
   * Builds a store that holds only portal-config with the given shared key and encrypted flag.
   */
  private static ContentStore keyStore(String key, String encrypted) throws IOException {
    Path dir = Files.createDirectories(base.resolve("store" + (++run)));
    EnhancedProperties portalConfig = new EnhancedProperties(dir.resolve("portal-config.properties").toString());
    portalConfig.setProperty("security.shared.key", key);
    portalConfig.setProperty("security.shared.key.encrypted", encrypted);
    portalConfig.save();
    return new ContentStore(dir.toString());
  }

  /**
   * Builds a store with a nodes file naming the master and an HA config for the replication user.
   * The password is always encrypted with Cryptographer, whatever the flag string says, so a test
   * can set the flag and the stored form to disagree.
   */
  private static ContentStore store(String masterNode, String replicationPassword, String encrypted)
      throws Exception {
    Path dir = Files.createDirectories(base.resolve("store" + (++run)));
    EnhancedProperties nodes = new EnhancedProperties(dir.resolve("nodes.properties").toString());
    nodes.setProperty("master.node", masterNode);
    nodes.save();
    EnhancedProperties haConfig = new EnhancedProperties(dir.resolve("haConfig.properties").toString());
    haConfig.setProperty("replication.user", MasterDatabase.REP_USER);
    haConfig.setProperty("replication.password", new Cryptographer().encrypt(replicationPassword));
    haConfig.setProperty("replication.password.encrypted", encrypted);
    haConfig.save();
    return new ContentStore(dir.toString());
  }

  private String oldDbDir() throws IOException {
    Path dbDir = Files.createDirectories(base.resolve("standby" + (++run)).resolve("db"));
    Files.write(dbDir.resolve("old.txt"), "old data".getBytes(StandardCharsets.UTF_8));
    standbyDirs.add(dbDir.toString());
    return dbDir.toString();
  }

  private static ConfigStoreConnection connection() {
    return new ConfigStoreConnection(MasterDatabase.connectionJson());
  }

  /**
   * Binding port 0 lets the OS pick a free port. The socket is closed before returning, so the
   * port is only likely, not certain, to still be free when the standby uses it.
   */
  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
