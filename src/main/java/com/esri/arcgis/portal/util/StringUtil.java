package com.esri.arcgis.portal.util;

import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtil {
  /** Case for {@link #normalize(String, int)}: lower case. */
  public static final int LOWER = 1;
  /** Case for {@link #normalize(String, int)}: upper case. */
  public static final int UPPER = 2;

  private StringUtil() {
  }

  /**
   * Trims the value and changes its case; null becomes the empty string.
   */
  public static String normalize(String value, int caseMode) {
    if (value == null) {
      return "";
    }
    String trimmed = value.trim();
    return caseMode == UPPER ? trimmed.toUpperCase(Locale.ROOT) : trimmed.toLowerCase(Locale.ROOT);
  }
}
