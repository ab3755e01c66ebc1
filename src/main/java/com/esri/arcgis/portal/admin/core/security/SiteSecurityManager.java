/*
 * Opens a new JDBC connection on each call, using the connectionString, username and password held
 * in the ConfigStoreConnection. It reads shared_key from token_config and wraps the value in a
 * TokenConfig.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Reads the site's security settings from its config store, a PostgreSQL database whose tables
 * schema/config-store.sql creates.
 */
public class SiteSecurityManager {
  private final ConfigStoreConnection connection;

  public SiteSecurityManager(ConfigStoreConnection connection) {
    this.connection = connection;
  }

  public TokenConfig getTokenConfiguration() throws Exception {
    // try-with-resources closes the result set, statement and connection in reverse order, also
    // when the query or the check below throws.
    try (Connection db = DriverManager.getConnection(connection.getString("connectionString"),
        connection.getString("username"), connection.getString("password"));
        Statement statement = db.createStatement();
        ResultSet rs = statement.executeQuery("SELECT shared_key FROM token_config")) {
      // An empty table is an error; with several rows only the first one returned is used, and
      // without ORDER BY the database picks which.
      if (!rs.next()) {
        throw new IllegalStateException("The config store holds no token configuration.");
      }
      return new TokenConfig(rs.getString(1));
    }
  }
}
