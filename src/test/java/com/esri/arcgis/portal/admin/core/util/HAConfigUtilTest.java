/*
 * Tests the node, pg_hba, standby and key jobs of HAConfigUtil that need no database server. The
 * config and temp settings are pointed once at a class-wide temporary folder, and each test gets
 * its own content store folder whose properties files are rewritten whole through properties().
 * One test loads the classes from a jar built out of the compiled main classes, to check that
 * templates are found inside a packaged jar. Standby configuration is only driven to its early
 * refusals about the master node.
 */
package com.esri.arcgis.portal.admin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.arcgis.discovery.admin.security.util.Util;
import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.content.ContentStore;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.IPUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The high-availability node and key jobs that need no database server.
 */
public class HAConfigUtilTest {
  /**
   * One folder for the whole class, because the CONFIG_DIR and TEMP_DIR properties are set only
   * once.
   */
  @ClassRule
  public static TemporaryFolder configDir = new TemporaryFolder();

  /**
   * A new folder for each test, holding that test's store and data directories.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Path storeDir;
  private ContentStore store;

  @BeforeClass
  public static void pointSettingsAtThisMachine() throws Exception {
    System.setProperty("CONFIG_DIR", configDir.getRoot().toString());
    System.setProperty("TEMP_DIR", configDir.newFolder("temp").toString());
  }

  @Before
  public void createStore() throws Exception {
    storeDir = folder.newFolder("store").toPath();
    store = new ContentStore(storeDir.toString());
  }

  @Test
  public void getStandbyNodeTakesTheFirstStandbyOfTheNodesThenOfTheHAConfig() throws Exception {
    // A null store gives null. The first entry of the nodes file's standby list is expected,
    // trimmed, so "h2 , h3" yields h2.
    assertNull(HAConfigUtil.getStandbyNode(null));
    properties("nodes.properties", "master.node", "h1", "standby.nodes", "h2 , h3");
    properties("haConfig.properties", "master.node", "ha-master", "standby.nodes", "ha-standby,h4");
    assertEquals("h2", HAConfigUtil.getStandbyNode(store));

    // A blank standby list in the nodes file makes the HA config's first standby the expected
    // answer.
    properties("nodes.properties", "master.node", "h1", "standby.nodes", " ");
    assertEquals("ha-standby", HAConfigUtil.getStandbyNode(store));

    // When the HA config's first standby is this host, the expected answer becomes the HA config's
    // master node.
    properties("haConfig.properties", "master.node", "ha-master", "standby.nodes", IPUtil.getFQLocalHost() + ",h4");
    assertEquals("ha-master", HAConfigUtil.getStandbyNode(store));
  }

  @Test
  public void removeStandbyHostRemovesTheHostAndSavesTheRest() throws Exception {
    properties("nodes.properties", "master.node", "h1", "standby.nodes", "a, b ,c");
    // Expected to match the host ignoring case and spaces: "B" removes " b " from "a, b ,c", and
    // the rest is saved as "a,c" with no spaces.
    HAConfigUtil.removeStandbyHost("B", store);
    assertEquals("a,c", store.getNodesProperties().getProperty("standby.nodes"));

    // A blank host is expected to leave the list unchanged.
    HAConfigUtil.removeStandbyHost(" ", store);
    assertEquals("a,c", store.getNodesProperties().getProperty("standby.nodes"));
  }

  @Test
  public void isHAFailBackIsFalseForOneServerOrMany() throws Exception {
    assertFalse(HAConfigUtil.isHAFailBack(null));
    assertFalse(HAConfigUtil.isHAFailBack(connection("jdbc:postgresql://h1:5432/gwdb")));
    // Shows that the two-server URL does split into two servers, so the false result below is not
    // caused by the URL failing to parse.
    assertEquals(Arrays.asList("h1:5432", "h2:5433"),
        Util.splitJDBCUrlsIntoServers("jdbc:postgresql://h1:5432,h2:5433/gwdb"));
    assertFalse(HAConfigUtil.isHAFailBack(connection("jdbc:postgresql://h1:5432,h2:5433/gwdb")));
  }

  @Test
  public void updatePghbaInHAWritesTheNodesIntoPgHba() throws Exception {
    properties("nodes.properties", "master.node", IPUtil.getFQLocalHost(), "standby.nodes", "127.0.0.3");
    properties("haConfig.properties", "replication.user", "repuser", "standby.nodes", "127.0.0.3");
    Path dbDir = folder.newFolder("db").toPath();
    Files.write(dbDir.resolve("pg_hba.conf"), "local all all trust\n".getBytes(StandardCharsets.UTF_8));

    HAConfigUtil.updatePghbaInHA(store, dbDir.toString(), connection("jdbc:postgresql://h1:5488/gwdb"));

    // Runs of spaces are collapsed to one, so the checks do not depend on how the columns are
    // aligned.
    String hba = new String(Files.readAllBytes(dbDir.resolve("pg_hba.conf")), StandardCharsets.UTF_8)
        .replaceAll(" +", " ");
    // No "@" means that every template placeholder was filled in.
    assertFalse(hba.contains("@"));
    assertFalse(hba.contains("trust"));
    // dbadmin comes from the username in the connection passed to the job.
    assertTrue(hba.contains("host all dbadmin 127.0.0.3/32 "));
    assertTrue(hba.contains("host replication repuser 127.0.0.3/32 "));
    // The replication user is expected to be allowed from this host by its lower-case name and by
    // its IP address with a mask.
    assertTrue(hba.contains("host replication repuser " + IPUtil.getFQLocalHost().toLowerCase() + " "));
    assertTrue(hba.contains("host replication repuser "
        + IPUtil.getIPFromHost(IPUtil.getFQLocalHost()) + "/"));
    // The backup is expected to hold the placeholder template, not the old trust file.
    assertTrue(new String(Files.readAllBytes(dbDir.resolve("pg_hba.conf.bak")), StandardCharsets.UTF_8)
        .contains("@standbyip@"));
  }

  @Test
  public void updatePghbaInHAFindsTheTemplatesInsideTheJar() throws Exception {
    properties("nodes.properties", "master.node", IPUtil.getFQLocalHost(), "standby.nodes", "127.0.0.3");
    properties("haConfig.properties", "replication.user", "repuser", "standby.nodes", "127.0.0.3");
    Path dbDir = folder.newFolder("db").toPath();

    // Classes loaded by the jar loader are distinct from the test's own classes, so the method,
    // the store and the connection are all reached by reflection through that loader.
    try (URLClassLoader jar = jarLoader()) {
      Class<?> storeClass = jar.loadClass(ContentStore.class.getName());
      Class<?> connectionClass = jar.loadClass(ConfigStoreConnection.class.getName());
      jar.loadClass(HAConfigUtil.class.getName())
          .getMethod("updatePghbaInHA", storeClass, String.class, connectionClass)
          .invoke(null, storeClass.getConstructor(String.class).newInstance(storeDir.toString()), dbDir.toString(),
              connectionClass.getConstructor(String.class).newInstance("{\"username\":\"dbadmin\"}"));
    }

    assertTrue(new String(Files.readAllBytes(dbDir.resolve("pg_hba.conf")), StandardCharsets.UTF_8)
        .replaceAll(" +", " ").contains("host all dbadmin 127.0.0.3/32 "));
    assertTrue(Files.exists(dbDir.resolve("pg_hba.conf.bak")));
  }

  @Test
  public void configureStandbyDatabaseTakesExactlyOneMasterNode() throws Exception {
    // The flag is upper-case "TRUE", and the password settings are complete, so the refusals below
    // come from the master node value alone.
    properties("haConfig.properties", "replication.user", "repuser", "replication.password",
        new Cryptographer().encrypt("pw"), "replication.password.encrypted", "TRUE");
    String dbDir = folder.newFolder("standby").toString();

    // Two hosts in master.node are expected to be refused, and so is a blank value.
    properties("nodes.properties", "master.node", "h1, h2");
    assertStandbyRefused(dbDir, AdminLogCode.MASTER_PROP_FILE_MORE_THAN_ONE_NODE);

    properties("nodes.properties", "master.node", " ");
    assertStandbyRefused(dbDir, AdminLogCode.MASTER_PROP_FILE_EMPTY);
  }

  @Test
  public void updateKeysFailsWithoutAKey() throws Exception {
    // The flag is set but no key is present, which is expected to fail with
    // COULD_NOT_UPDATE_KEYS_IN_MACHINE.
    properties("portal-config.properties", "security.shared.key.encrypted", "true");
    try {
      HAConfigUtil.updateKeys(store);
      fail();
    } catch (PortalException e) {
      assertEquals(AdminLogCode.COULD_NOT_UPDATE_KEYS_IN_MACHINE.getCode(), e.getLogCode().getCode());
    }
  }

  /**
   * Calls standby configuration with a master connection on port 5488 and a standby port of 5489,
   * and checks only the log code of the refusal.
   */
  private void assertStandbyRefused(String dbDir, AdminLogCode expected) throws Exception {
    try {
      HAConfigUtil.configureStandbyDatabase(connection("jdbc:postgresql://h1:5488/gwdb"), store, dbDir,
          folder.getRoot().toString(), 5489);
      fail();
    } catch (PortalException e) {
      assertEquals(expected.getCode(), e.getLogCode().getCode());
    }
  }

  /** The main classes packed into a jar as `mvn package` ships them, with the dependencies beside it. */
  private URLClassLoader jarLoader() throws Exception {
    // The code source of HAConfigUtil is the directory of compiled main classes. Its whole tree is
    // copied into a new jar.
    Path classes = Paths.get(HAConfigUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Path jar = folder.getRoot().toPath().resolve("portal-admin.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
        Stream<Path> files = Files.walk(classes)) {
      // skip(1) drops the root directory itself. Entry names use '/', and directory entries end in
      // '/', as the jar format requires.
      for (Path file : (Iterable<Path>) files.skip(1)::iterator) {
        String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
        out.putNextEntry(new JarEntry(Files.isDirectory(file) ? name + "/" : name));
        if (!Files.isDirectory(file)) {
          Files.copy(file, out);
        }
        out.closeEntry();
      }
    }
    // The built jar comes first, followed by every .jar on the test class path as the
    // dependencies. Class directories are left out by the .jar filter.
    List<URL> urls = new ArrayList<URL>(Arrays.asList(jar.toUri().toURL()));
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (entry.endsWith(".jar")) {
        urls.add(Paths.get(entry).toUri().toURL());
      }
    }
    // The platform loader is the parent, so the application class path is not visible, and the
    // classes under test can only come from the built jar.
    return new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
  }

  /**
   * Deletes the file first so that each call replaces the whole file instead of merging into it.
   * Arguments are taken as name and value pairs, and an odd count throws
   * ArrayIndexOutOfBoundsException.
   */
  private void properties(String file, String... namesAndValues) throws Exception {
    Files.deleteIfExists(storeDir.resolve(file));
    EnhancedProperties properties = new EnhancedProperties(storeDir.resolve(file).toString());
    for (int i = 0; i < namesAndValues.length; i += 2) {
      properties.setProperty(namesAndValues[i], namesAndValues[i + 1]);
    }
    properties.save();
  }

  /**
   * The JSON is built by concatenation, so the connection string must not contain quotes or
   * backslashes.
   */
  private static ConfigStoreConnection connection(String connectionString) {
    return new ConfigStoreConnection("{\"connectionString\":\"" + connectionString
        + "\",\"username\":\"dbadmin\",\"password\":\"pw\"}");
  }
}
