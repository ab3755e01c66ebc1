package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams to the end and closes them.
 */
public class StreamUtil {

  private StreamUtil() {
  }

  public static String readStringFromStream(InputStream in) throws IOException {
    return com.esri.arcgis.portal.util.StreamUtil.readStringFromStream(in);
  }
}
