package com.esri.arcgis.discovery.logging;

/**
 * Log levels, each handed on to a java.util.logging level.
 */
public enum Level {
  SEVERE(java.util.logging.Level.SEVERE),
  INFO(java.util.logging.Level.INFO),
  DEBUG(java.util.logging.Level.FINE);

  private final java.util.logging.Level julLevel;

  private Level(java.util.logging.Level julLevel) {
    this.julLevel = julLevel;
  }

  java.util.logging.Level toJulLevel() {
    return julLevel;
  }
}
