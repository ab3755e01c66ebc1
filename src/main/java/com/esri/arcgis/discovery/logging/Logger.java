/*
 * Formats each log code as "number: message" and hands it to a java.util.logging logger at the
 * level that Level maps it to; debug output always goes at FINE.
 */
package com.esri.arcgis.discovery.logging;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.util.UUID;

/**
 * Writes log codes and debug messages through java.util.logging.
 */
public class Logger {
  /**
   * Each thread gets a random UUID on its first call and the same value on every later call from
   * that thread.
   */
  private static final ThreadLocal<String> requestID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

  private final java.util.logging.Logger delegate;

  Logger(java.util.logging.Logger delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns the ID of the request that the current thread serves.
   */
  public static String getRequestID() {
    return requestID.get();
  }

  public void log(Level level, AdminLogCode code) {
    log(level, code, null);
  }

  public void log(Level level, AdminLogCode code, Throwable t) {
    // For example, FILE_NOT_EXISTS.params("x") is written as "9003: The file 'x' does not exist.".
    delegate.log(level.toJulLevel(), code.getCode() + ": " + code.message(), t);
  }

  public void debug(Object message) {
    // A Throwable is logged with its message as the text and itself as the thrown, so its stack
    // trace is kept; a null message prints as "null".
    if (message instanceof Throwable) {
      Throwable t = (Throwable) message;
      delegate.log(java.util.logging.Level.FINE, String.valueOf(t.getMessage()), t);
    } else {
      delegate.fine(String.valueOf(message));
    }
  }
}
