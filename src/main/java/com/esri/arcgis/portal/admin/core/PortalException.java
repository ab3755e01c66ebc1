/*
 * An unchecked exception whose log-code constructors take their text from the code's formatted
 * message. The other constructors leave logCode null, so callers of getLogCode must handle null.
 */
package com.esri.arcgis.portal.admin.core;

import com.esri.arcgis.portal.admin.AdminLogCode;

/**
 * A failure of the administration service, carrying its log code where there is one.
 */
public class PortalException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  private final AdminLogCode logCode;

  public PortalException(AdminLogCode logCode) {
    this(logCode, null);
  }

  public PortalException(AdminLogCode logCode, Throwable cause) {
    // The code is formatted here, so a null logCode throws NullPointerException before the
    // exception exists.
    super(logCode.message(), cause);
    this.logCode = logCode;
  }

  public PortalException(String message) {
    super(message);
    this.logCode = null;
  }

  public PortalException(Throwable cause) {
    // Throwable uses the cause's toString as the message.
    super(cause);
    this.logCode = null;
  }

  public AdminLogCode getLogCode() {
    return logCode;
  }
}
