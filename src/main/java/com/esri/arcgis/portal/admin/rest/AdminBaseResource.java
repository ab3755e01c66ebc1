package com.esri.arcgis.portal.admin.rest;

import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Response;

/**
 * The base of the administration REST resources: the request, its format and the object handed to
 * the view, and the responses built from them.
 */
public abstract class AdminBaseResource {

  /** The format and the view object of the request being served. */
  protected class BaseContext {
    private final JspObject jspObject = new JspObject();

    public JspObject getJspObject() {
      return jspObject;
    }

    /** HTML when the request asks for f=html, else JSON. */
    public Format getFormat() {
      return httpServletRequest != null && "html".equalsIgnoreCase(httpServletRequest.getParameter("f"))
          ? Format.HTML : Format.JSON;
    }
  }

  @Context
  protected HttpServletRequest httpServletRequest;

  protected final BaseContext baseContext = new BaseContext();

  /** Adds the breadcrumbs of this resource to the view object. */
  public abstract void buildResourceBreadcrumbs();

  /**
   * Answers with the view object; the view URI is where an HTML view of it is.
   */
  protected Response.ResponseBuilder buildResponse(EntityTag tag, URI view, JspObject jspObject) {
    Response.ResponseBuilder builder = Response.ok(jspObject.getObject());
    return tag == null ? builder : builder.tag(tag);
  }

  /**
   * Answers with the error that the view object holds: the status of an AdminRestException, else
   * 500.
   */
  protected Response.ResponseBuilder buildErrorResponse(JspObject jspObject) {
    Object error = jspObject.getObject();
    int status = error instanceof AdminRestException ? ((AdminRestException) error).getStatus() : 500;
    return Response.status(status).entity(error instanceof Throwable ? ((Throwable) error).getMessage() : error);
  }

  /** Escapes the characters of HTML markup in a value from a request. */
  protected String sanitize(String value) {
    return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }
}
