package com.esri.arcgis.portal.admin.rest.util;

import com.esri.arcgis.discovery.security.Cryptographer;

/**
 * Encrypts and decrypts the site's keys with its Cryptographer. The stored form of a key starts
 * with {crypt}.
 */
public class KeyUtil {
  /** The prefix of a key's stored, encrypted form. */
  public static final String CRYPT_PREFIX = "{crypt}";

  private KeyUtil() {
  }

  /**
   * Encrypts the key, with the {crypt} prefix of the stored form when asked.
   */
  public static String encryptKey(String key, boolean addPrefix) throws Exception {
    String encrypted = new Cryptographer().encrypt(key);
    return addPrefix ? CRYPT_PREFIX + encrypted : encrypted;
  }

  /**
   * Decrypts a key in encrypted form, with or without the {crypt} prefix.
   */
  public static String decryptKey(String encryptedKey) throws Exception {
    String encrypted = encryptedKey.startsWith(CRYPT_PREFIX) ? encryptedKey.substring(CRYPT_PREFIX.length())
        : encryptedKey;
    return new Cryptographer().decrypt(encrypted);
  }
}
