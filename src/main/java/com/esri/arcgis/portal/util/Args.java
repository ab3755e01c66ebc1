/*
 * Rejects null or blank text; whitespace-only strings also throw IllegalArgumentException.
 */
package com.esri.arcgis.portal.util;

/**
 * Argument checks.
 */
public class Args {

  private Args() {
  }

  public static void checkForNullAndEmpty(String value) {
    if (value == null || value.trim().isEmpty()) {
      throw new IllegalArgumentException("The argument must not be null or empty.");
    }
  }
}
