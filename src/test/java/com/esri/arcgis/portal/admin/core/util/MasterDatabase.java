/*
 * Sets up a live PostgreSQL master for the HA tests: it runs initdb with scram-sha-256 passwords,
 * appends the listen addresses, port and socket directory to postgresql.conf, replaces
 * pg_hba.conf, then starts the server through PostgresUtil and creates the site database and the
 * replication role. When the tests run as root, the directories and files the server needs are
 * first handed to DB_OS_USER, and the PostgreSQL programs are run as that user through runuser.
 * Any helper command that exits nonzero throws, with the command's output included.
 */
package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PostgresUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A real PostgreSQL master for the tests, on 127.0.0.2 and this host's own address at
 * DEFAULT_DB_PORT, with a superuser, a replication user and the DEFAULT_DB_NAME database. As root,
 * its programs run as the DB_OS_USER, since PostgreSQL refuses root.
 */
final class MasterDatabase {
  static final String HOST = "127.0.0.2";
  /**
   * Read from AdminProperties when the class loads. A missing or non-numeric port setting fails
   * class initialization.
   */
  static final int PORT = Integer.parseInt(AdminProperties.get("DEFAULT_DB_PORT"));
  static final String DB_NAME = AdminProperties.get("DEFAULT_DB_NAME");
  static final String DB_USER = "dbadmin";
  static final String DB_PASSWORD = "dbadmin-pw";
  static final String REP_USER = "repuser";
  static final String REP_PASSWORD = "repuser-pw";
  private static final String DB_HOME_DIR = AdminProperties.get("DB_HOME_DIR");

  /**
   * Unlike PostgresUtil, this checks only the user name, not the operating system.
   */
  private static final boolean ROOT = "root".equals(System.getProperty("user.name"));

  final Path dataDir;

  private MasterDatabase(Path dataDir) {
    this.dataDir = dataDir;
  }

  /**
   * Makes a base directory that the server's user may use.
   */
  static Path createBaseDir() throws Exception {
    Path base = Files.createTempDirectory("ha-test");
    // Handed over recursively so that the server's OS user can create and write files anywhere
    // under the base.
    giveToDbUser(base);
    return base;
  }

  static MasterDatabase start(Path base) throws Exception {
    Path dataDir = Files.createDirectory(base.resolve("master"));
    Path pwFile = base.resolve("pwfile");
    Files.write(pwFile, DB_PASSWORD.getBytes(StandardCharsets.UTF_8));
    giveToDbUser(dataDir);
    giveToDbUser(pwFile);
    // The superuser's password is read from the file, so it never appears on the command line.
    run(bin("initdb"), "-D", dataDir.toString(), "-U", DB_USER, "--pwfile=" + pwFile, "-A", "scram-sha-256");
    String listen = HOST;
    String ownAddress = IPUtil.getIPFromHost(IPUtil.getFQLocalHost());
    if (!ownAddress.isEmpty() && !ownAddress.equals(HOST)) {
      listen += "," + ownAddress;
    }
    // Appended, because in postgresql.conf the last setting of a name wins over initdb's defaults
    // earlier in the file.
    Files.write(dataDir.resolve("postgresql.conf"), ("\nlisten_addresses = '" + listen + "'\nport = " + PORT
        + "\nunix_socket_directories = '/tmp'\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    // Written without open options, so initdb's pg_hba.conf is replaced outright. Ordinary and
    // replication logins are allowed only from loopback and this host, always with scram-sha-256.
    Files.write(dataDir.resolve("pg_hba.conf"), Arrays.asList("host all all 127.0.0.0/8 scram-sha-256",
        "host all all samehost scram-sha-256", "host replication all 127.0.0.0/8 scram-sha-256",
        "host replication all samehost scram-sha-256"));
    // pg_ctl runs with -w, so a nonzero exit means the server did not come up in time.
    if (PostgresUtil.startServer(DB_HOME_DIR, dataDir.toString(), base.resolve("master.log").toString(), PORT) != 0) {
      throw new IOException("The master did not start; see " + base.resolve("master.log"));
    }
    MasterDatabase master = new MasterDatabase(dataDir);
    // Connects to the built-in postgres database, because DB_NAME does not exist yet.
    try (Connection db = connect(HOST, PORT, "postgres")) {
      db.createStatement().execute("CREATE DATABASE " + DB_NAME);
      db.createStatement().execute("CREATE ROLE " + REP_USER + " REPLICATION LOGIN PASSWORD '" + REP_PASSWORD + "'");
    }
    return master;
  }

  void stop() throws Exception {
    PostgresUtil.stopServer(DB_HOME_DIR, dataDir.toString(), PORT);
  }

  static Connection connect(String host, int port, String database) throws Exception {
    return DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + database, DB_USER,
        DB_PASSWORD);
  }

  /** The config store connection of the site, as HAConfigUtil is given it. */
  static String connectionJson() {
    return "{\"connectionString\":\"jdbc:postgresql://" + HOST + ":" + PORT + "/" + DB_NAME + "\",\"username\":\""
        + DB_USER + "\",\"password\":\"" + DB_PASSWORD + "\"}";
  }

  /**
   * Does nothing unless the tests run as root.
   */
  static void giveToDbUser(Path path) throws Exception {
    if (ROOT) {
      exec(Arrays.asList("chown", "-R", AdminProperties.get("DB_OS_USER"), path.toString()));
    }
  }

  private static String bin(String program) {
    return DB_HOME_DIR + "/bin/" + program;
  }

  /**
   * Only the PostgreSQL programs are run as the server's user. chown goes through exec directly
   * and keeps the current user.
   */
  private static void run(String... command) throws Exception {
    List<String> full = new ArrayList<String>();
    if (ROOT) {
      full.addAll(Arrays.asList("runuser", "-u", AdminProperties.get("DB_OS_USER"), "--"));
    }
    full.addAll(Arrays.asList(command));
    exec(full);
  }

  private static void exec(List<String> command) throws IOException, InterruptedException {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // Reading all output before waitFor keeps the child from blocking on a full pipe, and the
    // output goes into the failure message.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (process.waitFor() != 0) {
      throw new IOException(command + " failed: " + output);
    }
  }
}
