package com.esri.commons.web.rest;

/**
 * The formats a REST resource answers in.
 */
public enum Format {
  HTML,
  JSON
}
