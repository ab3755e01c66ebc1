/*
 * Reads an input stream to its end as bytes or as UTF-8 text, and closes the stream even when
 * reading throws.
 */
package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams to the end and closes them.
 */
public class StreamUtil {

  private StreamUtil() {
  }

  public static byte[] readBytesFromStream(InputStream in) throws IOException {
    try (InputStream is = in) {
      return is.readAllBytes();
    }
  }

  /**
   * Bytes that are not valid UTF-8 become replacement characters instead of raising an error.
   */
  public static String readStringFromStream(InputStream in) throws IOException {
    return new String(readBytesFromStream(in), StandardCharsets.UTF_8);
  }
}
