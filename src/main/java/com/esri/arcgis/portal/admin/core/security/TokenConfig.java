package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.portal.admin.rest.util.KeyUtil;

/**
 * The site's token settings: the key that token signatures are made with.
 */
public class TokenConfig {
  private String sharedKeyToken;

  public TokenConfig(String sharedKeyToken) {
    this.sharedKeyToken = sharedKeyToken;
  }

  /**
   * Puts the shared key in its stored, encrypted form; a key already in that form is kept.
   */
  public void encrypt() throws Exception {
    if (sharedKeyToken != null && !sharedKeyToken.startsWith(KeyUtil.CRYPT_PREFIX)) {
      sharedKeyToken = KeyUtil.encryptKey(sharedKeyToken, true);
    }
  }

  public String getSharedKeyToken() {
    return sharedKeyToken;
  }
}
