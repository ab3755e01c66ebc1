/*
 * Each constant holds a MessageFormat pattern: getMessage fills its placeholders in order and
 * message formats it with no arguments.
 */
package com.esri.arcgis.portal.admin;

import java.text.MessageFormat;

/**
 * Messages returned to callers of the administration service.
 */
public enum AdminMessages {
  SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS("Unable to generate a token for the server. The credentials are invalid."),
  FAILED_GENERATE_TOKEN_FOR_SERVER("Failed to generate a token for the server ''{0}'' as user ''{1}''. {2}"),
  FAILED_TO_GET_URL("Failed to get ''{0}''."),
  FAILED_TO_POST_URL("Failed to post to ''{0}''.");

  private final String pattern;

  private AdminMessages(String pattern) {
    this.pattern = pattern;
  }

  public String message() {
    // With no arguments placeholders stay literal, so FAILED_TO_GET_URL.message() gives Failed to
    // get '{0}'.
    return getMessage();
  }

  public String getMessage(Object... args) {
    // For example, FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage("s", "u", "x") gives Failed to
    // generate a token for the server 's' as user 'u'. x
    return MessageFormat.format(pattern, args);
  }
}
