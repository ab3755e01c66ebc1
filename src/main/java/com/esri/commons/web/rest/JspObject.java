package com.esri.commons.web.rest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a REST resource hands to its view: the object to show and the breadcrumbs leading to it.
 */
public class JspObject {
  private final Map<String, String> breadcrumbs = new LinkedHashMap<String, String>();
  private Object object;

  public Map<String, String> getBreadcrumbs() {
    return breadcrumbs;
  }

  public Object getObject() {
    return object;
  }

  public void setObject(Object object) {
    this.object = object;
  }
}
