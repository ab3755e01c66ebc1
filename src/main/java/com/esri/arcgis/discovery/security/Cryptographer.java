/*
 * Each Cryptographer loads the key once in its constructor, and on the first run in a config
 * directory it creates a 256-bit key there. After that, encrypt and decrypt use the loaded key
 * without reading the file again. encrypt draws a fresh IV on every call and decrypt reads it back
 * from the front of its input, so both must agree on IV_LENGTH and TAG_BITS.
 */
package com.esri.arcgis.discovery.security;

import com.esri.arcgis.portal.util.PathFinder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES-GCM under the site's key, which is kept in the config
 * directory and created on first use. The encrypted form is Base64 of the IV followed by the
 * cipher text.
 */
public class Cryptographer {
  private static final String KEY_FILE = "site.key";
  /**
   * The size of the prefix that decrypt slices off; changing it makes every earlier output
   * unreadable.
   */
  private static final int IV_LENGTH = 12;
  /**
   * GCM appends a 16-byte tag, so "abc" encrypts to 12 + 3 + 16 = 31 bytes, which is 44 Base64
   * characters.
   */
  private static final int TAG_BITS = 128;

  private final SecretKey key;

  public Cryptographer() throws Exception {
    this.key = loadOrCreateKey();
  }

  public String encrypt(String plain) throws GeneralSecurityException {
    byte[] iv = new byte[IV_LENGTH];
    // A new random IV per call means the same plain text encrypts differently each time; GCM must
    // not reuse an IV under one key.
    new SecureRandom().nextBytes(iv);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
    byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv)
        .put(encrypted).array());
  }

  public String decrypt(String encrypted) throws GeneralSecurityException {
    byte[] data = Base64.getDecoder().decode(encrypted);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // The IV is read from the first IV_LENGTH bytes of the decoded input.
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
    // doFinal checks the tag, so input that was altered or encrypted under another key throws
    // AEADBadTagException instead of returning text.
    return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
  }

  /**
   * Synchronized on the class, so two constructors in one JVM can't both find the file missing and
   * write different keys.
   */
  private static synchronized SecretKey loadOrCreateKey() throws Exception {
    Path keyFile = Paths.get(PathFinder.getConfigDir(), KEY_FILE);
    if (!Files.exists(keyFile)) {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(256);
      Files.createDirectories(keyFile.getParent());
      // The file holds the Base64 text of the raw key, which the read below decodes.
      Files.write(keyFile, Base64.getEncoder().encode(generator.generateKey().getEncoded()));
    }
    // The key is read back even right after it is written, so both paths yield the key exactly as
    // stored.
    return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(keyFile)), "AES");
  }
}
