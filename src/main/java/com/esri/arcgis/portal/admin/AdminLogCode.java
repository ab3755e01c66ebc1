/*
 * Each constant pairs a number with a MessageFormat pattern and no arguments. params returns a new
 * AdminLogCode with the same number and pattern and the given arguments, so the shared constants
 * themselves never change. Logger.log and PortalException read a code through getCode and message,
 * and message formats the pattern when it is called. The class also keeps a per-thread request
 * key, which is separate from Logger's request ID.
 */
package com.esri.arcgis.portal.admin;

import java.text.MessageFormat;

/**
 * The administration service's log codes: a number and a message whose {0}-style parameters are
 * filled by {@link #params(Object...)}.
 */
public class AdminLogCode {
  /**
   * Has no initial value, so getRequestKey returns null on a thread until setRequestKey runs on
   * that same thread; a key set on one thread is not seen by others.
   */
  private static final ThreadLocal<String> requestKey = new ThreadLocal<String>();

  /**
   * Shared instances that are never modified, so the same object can be handed to Logger.log or
   * PortalException from anywhere.
   */
  public static final AdminLogCode PRIVILEGE_FORBIDDEN_EXCEPTION =
      new AdminLogCode(9001, "The user does not have the privilege to perform this operation.");
  public static final AdminLogCode EMPTY_PARAMETER = new AdminLogCode(9002, "A required parameter is empty.");
  /**
   * A doubled single quote is MessageFormat's escape for one quote, and a single quote would stop
   * {0} being a placeholder: params("a.txt") formats to The file 'a.txt' does not exist.
   */
  public static final AdminLogCode FILE_NOT_EXISTS = new AdminLogCode(9003, "The file ''{0}'' does not exist.");

  public static final AdminLogCode LICENSE_PRIVATE_KEY_NULL = new AdminLogCode(9101, "The license private key is missing.");
  public static final AdminLogCode LICENSE_PUBLIC_KEY_NULL = new AdminLogCode(9102, "The license public key is missing.");
  public static final AdminLogCode LICENSE_FILE_NULL = new AdminLogCode(9103, "No license file was given.");
  public static final AdminLogCode LICENSE_JSON_FORMAT_ERROR = new AdminLogCode(9104, "The license file is not valid JSON.");
  public static final AdminLogCode LICESEN_ADD_LICENSED_APP_FAIL = new AdminLogCode(9105, "Failed to add the licensed app.");

  public static final AdminLogCode CONFIG_STANDBY_DATABASE =
      new AdminLogCode(9201, "Configuring the standby database on ''{0}''.");
  public static final AdminLogCode STOP_DATABASE = new AdminLogCode(9202, "Stopping the database server.");
  public static final AdminLogCode RENAMING_DB_DIRECTORY =
      new AdminLogCode(9203, "Backing up the database directory ''{0}''.");
  public static final AdminLogCode HA_CREATING_FULL_DB_SNAPSHOT_OF_MASTER_DATABASE =
      new AdminLogCode(9204, "Creating a full snapshot of the master database.");
  public static final AdminLogCode HA_FAILED_FULL_DB_SNAPSHOT_OF_MASTER_DB =
      new AdminLogCode(9205, "Failed to create a full snapshot of the master database: {0}");
  public static final AdminLogCode HA_DB_SNAPSHOT_MASTER_DB =
      new AdminLogCode(9206, "Snapshot of the master database: {0}");
  public static final AdminLogCode STARTING_DATABASE = new AdminLogCode(9207, "Starting the database server.");
  public static final AdminLogCode CONFIG_STANDBY_DATABASE_SUCCESS =
      new AdminLogCode(9208, "The standby database on ''{0}'' is configured.");
  public static final AdminLogCode HA_CONFIG_STANDBY_DATABASE_FAIL =
      new AdminLogCode(9209, "Failed to configure the standby database on ''{0}''.");
  public static final AdminLogCode JOIN_SITE_PRIMARYDB_DOWN =
      new AdminLogCode(9210, "The master database server is not available.");
  public static final AdminLogCode NODES_PROP_FILE_NOT_FOUND =
      new AdminLogCode(9211, "The nodes properties were not found in the content store.");
  public static final AdminLogCode MASTER_PROP_FILE_NOT_FOUND =
      new AdminLogCode(9212, "The properties naming the master node were not found.");
  public static final AdminLogCode MASTER_PROP_FILE_MORE_THAN_ONE_NODE =
      new AdminLogCode(9213, "The master.node property names more than one node.");
  public static final AdminLogCode MASTER_PROP_FILE_EMPTY = new AdminLogCode(9214, "The master.node property is empty.");
  public static final AdminLogCode ERROR_CONNECTING_CONFIG_STORE =
      new AdminLogCode(9215, "Could not connect to the configuration store.");
  public static final AdminLogCode COULD_NOT_CONNECT_TO_CONFIG_STORE_RETRYING =
      new AdminLogCode(9216, "Could not connect to the configuration store. Retrying.");
  /**
   * Takes two arguments in order: params("m1", "timeout").message() gives Could not update the
   * keys on machine 'm1': timeout.
   */
  public static final AdminLogCode COULD_NOT_UPDATE_KEYS_IN_MACHINE =
      new AdminLogCode(9217, "Could not update the keys on machine ''{0}'': {1}");

  public static final AdminLogCode CONTENT_STORE_MIGRATION_TIME_TAKEN =
      new AdminLogCode(9301, "The content store upgrade took {0}.");
  public static final AdminLogCode MERGING_HELPER_SERVICES = new AdminLogCode(9302, "Merging the helper services.");
  public static final AdminLogCode MERGING_ACCOUNTSETTINGS_PROPERTIES =
      new AdminLogCode(9303, "Merging the account settings properties.");
  public static final AdminLogCode MERGING_ACCOUNT_CONFIG_SETTINGS_PROPERTIES =
      new AdminLogCode(9304, "Merging the account configuration settings properties.");
  public static final AdminLogCode FAILED_TO_IMPORT_DATA_TO_CONTENT_DIRECTORY_CORRECTLY =
      new AdminLogCode(9305, "Failed to import data to the content directory: {0}");

  private final int code;
  private final String pattern;
  /**
   * An empty array for the constants, since they pass no arguments; only codes made by params
   * carry values here.
   */
  private final Object[] args;

  /**
   * Private, so codes exist only as the constants here and the copies that params makes of them.
   */
  private AdminLogCode(int code, String pattern, Object... args) {
    this.code = code;
    this.pattern = pattern;
    this.args = args;
  }

  /**
   * Returns this code with its message parameters filled in.
   */
  public AdminLogCode params(Object... args) {
    // Replaces the arguments rather than adding to them, so calling params on a code made by
    // params keeps only the newest ones.
    return new AdminLogCode(code, pattern, args);
  }

  public int getCode() {
    return code;
  }

  public String message() {
    // Formats on every call. A placeholder with no matching argument is left as literal text, so
    // FILE_NOT_EXISTS.message() without params gives The file '{0}' does not exist., and extra
    // arguments are ignored.
    return MessageFormat.format(pattern, args);
  }

  /**
   * Returns the key of the request that the current thread serves.
   */
  public static String getRequestKey() {
    return requestKey.get();
  }

  public static void setRequestKey(String key) {
    // Replaces any key this thread held before; nothing in this class clears it, so it lasts with
    // the thread until set again.
    requestKey.set(key);
  }
}
