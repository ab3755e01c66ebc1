package com.esri.arcgis.portal.util;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtil {
  /** Case for {@link #normalize(String, int)}: lower case. */
  public static final int LOWER = 1;

  private StringUtil() {
  }

  /**
   * Trims the value and changes its case; null becomes the empty string.
   */
  public static String normalize(String value, int caseMode) {
    if (value == null) {
      return "";
    }
    return caseMode == LOWER ? value.trim().toLowerCase(Locale.ROOT) : value.trim();
  }
}
