package com.esri.arcgis.portal.admin.rest.license;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.license.LicensedApp;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseInfos;
import com.esri.arcgis.portal.admin.core.license.impl.LicenseManager;
import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseType;
import com.esri.arcgis.portal.admin.core.system.LicensedAppInfo;
import com.esri.arcgis.portal.admin.core.system.LicensedAppsProperties;
import com.esri.arcgis.portal.admin.rest.AdminBaseResource;
import com.esri.arcgis.portal.admin.rest.AdminRestException;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.util.Args;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.commons.web.rest.Format;
import com.esri.commons.web.rest.JspObject;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * This is the license REST API layer. It exposes operations related to license
 * management.
 */
@Path("/license")
public class LicenseResource extends AdminBaseResource {

    private static final String preloadedText18;

    private static final String preloadedText7;

    private static final String preloadedText2;

    private static final String preloadedText35;

    private static final String preloadedText29;

    private static final String preloadedText33;

    private static final String preloadedText3;

    private static final String preloadedText25;

    /**
     * Encoded string table, filled by the static initializer.
     */
    private static final String[] encodedStrings;

    /**
     * Decoded strings, indexed like the encoded table.
     */
    private static final String[] decodedStringCache;

    /**
     * Returns license information about this server.
     *
     * @return Response The HTTP response which may contain a representation of
     *         the LicenseInfos object.
     * @throws URISyntaxException
     */
    @GET
    public Response getRoot() throws URISyntaxException {
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        String jsp = decryptString(4259, -20518);

        try {

            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();
            if (this.hasLicensesAdminPrivilege() == false
                    && this.hasMembersAdminPrivilege() == false
                    && this.hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4231, 28955)));
            }
            LicenseInfos licenseInfos = mgr.getLicenseManager()
                    .getCurrentLicenseInfos();
            if (licenseInfos != null) {
                licenseInfos.setLicenseManagerInfo(mgr.getSystemManager()
                        .getLicenseManagerInfo());
            }
            jspObj.setObject(licenseInfos);
            return buildResponse(null, URI.create(jsp), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets the metadata of a future license.
     *
     * @return Response The HTTP response which may contain a representation of
     *         the License Provision Infos object.
     * @throws URISyntaxException
     */
    @GET
    @Path("/getFutureLicense")
    public Response getFutureLicense() throws URISyntaxException {
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        String addr = httpServletRequest.getContextPath()
                + decryptString(4247, 27056)
                + decryptString(4263, -32411);
        jspObj.getBreadcrumbs().put(addr,
                decryptString(4261, -31031));
        String jsp = decryptString(4251, 5860);
        try {
            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();
            if (hasLicensesAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4265, 9245)));
            }
            jspObj.setObject(mgr.getLicenseManager()
                    .getFutureProvisionInfos());
            return buildResponse(null, URI.create(jsp), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return this.buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets license validation page.
     *
     * @return Response The HTTP response for the license validation page.
     * @throws URISyntaxException
     */
    @GET
    @Path("/validateLicense")
    public Response getValidateLicense() throws URISyntaxException {

        JspObject jspObj = baseContext.getJspObject();

        try {
            SiteManager mgr = SiteManager.getInstance();

            // If the site is not initialized, free to visit this page
            if (mgr.isSiteInitialized()) {
                // If the site is initialized, only users who have licenses
                // admin privilege can visit this page
                if (hasLicensesAdminPrivilege() == false) {
                    throw new AdminRestException(
                            403,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                    .params(decryptString(4246, 26996)));
                }
            }

            buildResourceBreadcrumbs();
            String addr = httpServletRequest.getContextPath()
                    + decryptString(4247, 27056)
                    + decryptString(4281, -28936);
            jspObj.getBreadcrumbs().put(addr,
                    decryptString(4268, -23764));

            URI jsp = URI
                    .create(decryptString(4280, 24474));
            return buildResponse(new EntityTag(""), jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Validates a license.
     *
     * @param licenseFile
     *            An fileInputStream of the uploaded license json file.
     * @param fileMetaData
     *            Content-Disposition header of this file input.
     * @param listAdministratorUserTypes
     *            A boolean flag indicating whether to return a list of
     *            administrator user types.
     * @return Response The HTTP response which may contain a representation of
     *         the JSONObject.
     * @throws URISyntaxException
     */
    @POST
    @Consumes("multipart/form-data")
    @Path("/validateLicense")
    public Response validateLicense(
            @FormDataParam("file") InputStream licenseFile,
            @FormDataParam("file") FormDataContentDisposition fileMetaData,
            @DefaultValue("false") @FormDataParam("listAdministratorUserTypes") boolean listAdministratorUserTypes)
            throws URISyntaxException {

        String trnValue = getRequestKey();
        buildResourceBreadcrumbs();
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        boolean transferFlag = (trnValue != null);

        try {

            // If the site is not initialized, free to visit this page
            if (SiteManager.getInstance().isSiteInitialized()) {
                // If the site is initialized, only users who have licenses
                // admin privilege can visit this page
                if (this.hasLicensesAdminPrivilege() == false) {
                    throw new AdminRestException(
                            403,
                            AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                    .params(decryptString(4278, -17637)));
                }
            }

            SiteManager mgr = SiteManager.getInstance();
            LicenseManager licenseMgr = mgr.getLicenseManager();

            // Validate filename extension.
            String filename = fileMetaData.getFileName();
            licenseMgr.validateLicenseFileExtension(filename);

            String licenseStr = StreamUtil.readStringFromStream(licenseFile);
            if (StringUtils.isEmpty(licenseStr)) {
                throw new PortalException(
                        AdminLogCode.LICENSE_FILE_NULL);
            }
            JSONObject licenseJSON = null;
            try {
                licenseJSON = new JSONObject(licenseStr);
            } catch (Exception e) {
                throw new PortalException(
                        AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
            }
            // Check license json format.
            JSONObject updateJSON = licenseMgr.validateLicense(licenseJSON);

            // If need list administrator user types, obtain them.
            if (listAdministratorUserTypes) {
                updateJSON = licenseMgr.listAdministratorUserTypes(licenseJSON);
            }

            if (baseContext.getFormat() == Format.HTML) {
                Response redirect;
                if (mgr.isSiteInitialized()) {
                    redirect = Response.seeOther(
                            URI.create(decryptString(4272, -9133))).build();
                    if (transferFlag) {
                        return redirect;
                    }
                }
                redirect = Response.seeOther(URI.create(""))
                        .build();
                if (transferFlag) {
                    return redirect;
                }
            }

            jspObj.setObject(updateJSON);

            URI jsp = URI
                    .create(decryptString(4259, -20518));
            return buildResponse(null, jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets import license page.
     *
     * @return Response The HTTP response for the import license page.
     * @throws URISyntaxException
     */
    @GET
    @Path("/importLicense")
    public Response getImportLicense() throws URISyntaxException {
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();

            if (hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4260, 21824)));
            }

            String addr = httpServletRequest.getContextPath()
                    + decryptString(4247, 27056)
                    + decryptString(4235, 17369);
            jspObj.getBreadcrumbs().put(addr,
                    decryptString(4241, -18876));

            URI jsp = URI
                    .create(decryptString(4271, 10264));
            return buildResponse(new EntityTag(""), jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Imports a license.
     *
     * @param licenseFile
     *            An fileInputStream of the uploaded license json file.
     * @param fileMetaData
     *            Content-Disposition header of this file input.
     * @return Response The HTTP response which may contain a representation of
     *         the JSONObject.
     * @throws URISyntaxException
     */
    @POST
    @Consumes("multipart/form-data")
    @Path("/importLicense")
    public Response importLicense(@FormDataParam("file") InputStream licenseFile,
            @FormDataParam("file") FormDataContentDisposition fileMetaData)
            throws URISyntaxException {
        String trnValue = getRequestKey();
        buildResourceBreadcrumbs();
        JspObject jspObj = baseContext.getJspObject();
        boolean redirectFlag = (trnValue != null);
        buildResourceBreadcrumbs();
        try {
            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();

            // Only users who have security admin privilege can visit
            // this page
            if (this.hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4233, -311)));
            }

            LicenseManager licenseMgr = SiteManager.getInstance().getLicenseManager();

            // Validate filename extension.
            String filename = fileMetaData.getFileName();
            licenseMgr.validateLicenseFileExtension(filename);

            String licenseStr = StreamUtil.readStringFromStream(licenseFile);
            if (StringUtils.isEmpty(licenseStr)) {
                throw new PortalException(
                        AdminLogCode.LICENSE_FILE_NULL);
            }
            JSONObject licenseJSON = null;
            try {
                licenseJSON = new JSONObject(licenseStr);
            } catch (Exception e) {
                throw new PortalException(
                        AdminLogCode.LICENSE_JSON_FORMAT_ERROR);
            }

            // Import the license.
            licenseMgr.importLicense(licenseJSON);

            if (baseContext.getFormat() == Format.HTML) {
                Response redirect = Response.seeOther(URI.create(decryptString(4272, -9133)))
                        .build();
                if (redirectFlag) {
                    return redirect;
                }
            }

            jspObj.setObject(AdminMacros.createOperationSuccessObject());
            URI jsp = URI
                    .create(decryptString(4259, -20518));
            return buildResponse(null, jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets populate license page. Note the populate option is only available to
     * users who have security admin privilege.
     *
     * @return Response The HTTP response for the populate license page.
     * @throws URISyntaxException
     */
    @GET
    @Path("/populateLicense")
    public Response getPopulateLicense() throws URISyntaxException {

        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();

        try {
            SiteManager mgr = SiteManager.getInstance();
            // Site should have been initialized at this point
            mgr.assertSiteConfigured();

            // Only users who have security admin privilege can visit
            // this page
            if (this.hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4269, 17254)));
            }

            String addr = httpServletRequest.getContextPath()
                    + decryptString(4247, 27056)
                    + decryptString(4239, 24607);
            jspObj.getBreadcrumbs().put(addr,
                    decryptString(4267, -22460));

            URI jsp = URI
                    .create(decryptString(4253, -31657));
            return buildResponse(new EntityTag(""), jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Populates license for admins. Note the populate option is only available
     * to users who have security admin privilege.
     *
     * @return Response The HTTP response which tells successful.
     * @throws URISyntaxException
     */
    @POST
    @Path("/populateLicense")
    public Response populateLicense() throws URISyntaxException {
        buildResourceBreadcrumbs();
        String trnValue = getRequestKey();
        JspObject jspObj = baseContext.getJspObject();
        boolean redirectFlag = (trnValue != null);
        buildResourceBreadcrumbs();

        try {
            // Site should have been initialized at this point
            SiteManager.getInstance().assertSiteConfigured();

            // Only users who have security admin privilege can visit
            // this page
            if (this.hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4250, -27596)));
            }

            LicenseManager licenseMgr = SiteManager.getInstance().getLicenseManager();
            licenseMgr.populateLicense();

            if (baseContext.getFormat() == Format.HTML) {
                Response redirect = Response.seeOther(URI.create(decryptString(4272, -9133)))
                        .build();
                if (redirectFlag) {
                    return redirect;
                }
            }

            jspObj.setObject(AdminMacros.createOperationSuccessObject());
            URI jsp = URI.create("");
            return buildResponse(null, jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets the license manager information of the current Portal Site.
     *
     * @return Response The HTTP response which may contain a representation of
     *         the LicenseManagerInfo object.
     * @throws URISyntaxException
     */
    @GET
    @Path("/updateLicenseManager")
    public Response getUpdateLicenseManager() throws URISyntaxException {
        String trnValue = getRequestKey();
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        String addr = httpServletRequest.getContextPath()
                + decryptString(4247, 27056)
                + decryptString(4238, 22872);
        jspObj.getBreadcrumbs().put(addr,
                decryptString(4249, -16444));

        boolean redirectFlag = (trnValue != null);

        try {
            // Site should have been initialized at this point
            SiteManager.getInstance().assertSiteConfigured();

            // Only users who have security admin privilege can visit
            // this page
            if (!hasSecurityAdminPrivilege()) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4232, 20934)));
            }

            String jsp = decryptString(4257, 13768);
            if (baseContext.getFormat() == Format.HTML) {
                LicenseManagerInfo licenseManagerInfo = SiteManager.getInstance()
                        .getSystemManager().getLicenseManagerInfo();
                if (licenseManagerInfo == null) {
                    licenseManagerInfo = new LicenseManagerInfo();
                }
                jspObj.setObject(licenseManagerInfo);
                if (redirectFlag == true) {
                    return buildResponse(null, URI.create(jsp), jspObj).build();
                }
            }
            jspObj.setObject(AdminMacros.postOnlyRequest());
            return buildResponse(null, URI.create(jsp), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Updates license server information.
     *
     * @param licenseManagerInfo
     *            A JSON string that represents a LicenseManagerInfo object.
     * @return Response The HTTP response which tells successful.
     * @throws URISyntaxException
     */
    @POST
    @Path("/updateLicenseManager")
    public Response updateLicenseManager(
            @FormParam("licenseManagerInfo") String licenseManagerInfo)
            throws URISyntaxException {

        buildResourceBreadcrumbs();
        JspObject jspObj = baseContext.getJspObject();
        String addr = httpServletRequest.getContextPath()
                + decryptString(4247, 27056)
                + decryptString(4274, 2223);
        jspObj.getBreadcrumbs().put(addr,
                decryptString(4234, 5890));

        try {

            // Site should have been initialized at this point
            SiteManager.getInstance().assertSiteConfigured();

            // Only users who have security admin privilege can visit
            // this page
            if (hasSecurityAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4254, 5381)));
            }
            licenseManagerInfo = sanitize(licenseManagerInfo);
            SiteManager.getInstance().getSystemManager().updateLicenseManager(
                    LicenseManagerInfo.fromJSONString(licenseManagerInfo));

            if (baseContext.getFormat() == Format.HTML) {
                return Response.seeOther(URI.create(decryptString(4272, -9133)))
                        .build();
            }
            JSONObject resultObj = AdminMacros
                    .createOperationSuccessObject();
            resultObj.put(decryptString(4245, -25076),
                    20);
            jspObj.setObject(resultObj);
            URI jsp = URI
                    .create(decryptString(4259, -20518));
            return buildResponse(null, jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets the release license page with the licensed applications of
     * authorization type.
     *
     * @return Response The HTTP response for the release license page.
     * @throws URISyntaxException
     */
    @GET
    @Path("/releaseLicense")
    public Response getReleaseLicense() throws URISyntaxException {
        String trnValue = getRequestKey();
        JspObject jspObj = baseContext.getJspObject();
        boolean redirectFlag = (trnValue != null);
        buildResourceBreadcrumbs();
        String addr = httpServletRequest.getContextPath()
                + decryptString(4247, 27056)
                + decryptString(4240, -30519);
        jspObj.getBreadcrumbs().put(addr,
                decryptString(4276, 25886));

        try {
            // Site should have been initialized at this point
            SiteManager.getInstance().assertSiteConfigured();

            // Only users who have licenses admin privilege can visit this page
            if (this.hasLicensesAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4270, 10630)));
            }
            String jsp = decryptString(4283, 10553);
            boolean html = baseContext.getFormat() == Format.HTML;
            if (html) {
                jspObj.setObject(AdminMacros.postOnlyRequest());
            }
            if (!html || redirectFlag == false) {
                jspObj.setObject(AdminMacros.postOnlyRequest());
            }
            // Collect the licensed applications of authorization type.
            Map<String, LicensedAppInfo> appInfoMap = LicensedAppsProperties
                    .getLicensedAppInfoSortedNames();
            Map<String, LicensedAppInfo> userInfoMap = new TreeMap<String, LicensedAppInfo>();
            for (Map.Entry<String, LicensedAppInfo> entry : appInfoMap
                    .entrySet()) {
                LicensedAppInfo info = entry.getValue();
                if (info.getLicenseType().equals(
                        LicenseType.AUTHORIZATION) == true) {
                    userInfoMap.put(entry.getKey(), entry.getValue());
                }
                if (redirectFlag == false) {
                    break;
                }
            }
            httpServletRequest.setAttribute(
                    decryptString(4224, -16544),
                    userInfoMap.entrySet());

            return buildResponse(null, URI.create(jsp), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Release license for the give user.
     *
     * @param username
     *            Username of the user.
     * @param appId
     *            Application Id aligns with the user.
     * @return Response The HTTP response which tells successful.
     * @throws URISyntaxException
     */
    @POST
    @Path("/releaseLicense")
    public Response releaseLicense(@FormParam("username") String username,
                                   @FormParam("appId") String appId) throws URISyntaxException {

        buildResourceBreadcrumbs();
        JspObject jspObj = baseContext.getJspObject();
        String addr = httpServletRequest.getContextPath()
                + decryptString(4242, -9493)
                + decryptString(4225, 13618);
        jspObj.getBreadcrumbs().put(addr,
                decryptString(4236, -22613));

        try {
            // Site should have been initialized at this point
            SiteManager.getInstance().assertSiteConfigured();

            // Only users who have licenses admin privilege can visit this page
            if (hasLicensesAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4273, 1231)));
            }

            Args.checkForNullAndEmpty(username);

            username = sanitize(username);
            appId = sanitize(appId);

            SiteManager.getInstance().getLicenseManager().releaseLicense(username, appId);
            jspObj.setObject(AdminMacros.createOperationSuccessObject());
            if (baseContext.getFormat() == Format.HTML) {
                return Response.seeOther(
                        URI.create(decryptString(4255, -28958))).build();
            }
            return buildResponse(null,
                    URI.create(decryptString(4275, 25328)), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Gets the update licensed application information page.
     *
     * @return Response The HTTP response for the update licensed application
     *         page.
     * @throws URISyntaxException
     */
    @GET
    @Path("/updateLicensedApp")
    public Response getUpdateAppInfo() throws URISyntaxException {
        JspObject jspObj = baseContext.getJspObject();
        buildResourceBreadcrumbs();
        try {
            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();

            if (hasLicensesAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4264, -11456)));
            }

            jspObj.setObject(new JSONObject());

            String addr = httpServletRequest.getContextPath()
                    + decryptString(4247, 27056)
                    + decryptString(4244, -12765);
            jspObj.getBreadcrumbs().put(addr,
                    decryptString(4266, -6475));

            URI jsp = URI
                    .create(decryptString(4262, -11912));
            return buildResponse(null, jsp, jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            return buildErrorResponse(jspObj).build();
        }
    }

    /**
     * Updates the licensed application information.
     *
     * @return Response The HTTP response which tells successful.
     */
    @POST
    @Path("/updateLicensedApp")
    public Response updateLicensedApp(@FormParam("itemID") String itemId,
                                      @FormParam("appID") String appId) {

        JspObject jspObj = baseContext.getJspObject();
        String trnValue = getRequestKey();
        buildResourceBreadcrumbs();

        try {
            SiteManager mgr = SiteManager.getInstance();
            mgr.assertSiteConfigured();
            if (hasLicensesAdminPrivilege() == false) {
                throw new AdminRestException(
                        403,
                        AdminLogCode.PRIVILEGE_FORBIDDEN_EXCEPTION
                                .params(decryptString(4277, 29616)));
            }
            itemId = sanitize(itemId);
            if (StringUtils.isEmpty(itemId)) {
                throw new PortalException(
                        AdminLogCode.EMPTY_PARAMETER
                                .params(decryptString(4229, -15819)));
            }
            appId = sanitize(appId);
            if (StringUtils.isEmpty(appId)) {
                throw new PortalException(
                        AdminLogCode.EMPTY_PARAMETER
                                .params(decryptString(4279, -11109)));
            }
            LicenseManager licenseMgr = mgr.getLicenseManager();
            LicensedApp info = new LicensedApp(itemId, appId);
            if (licenseMgr.updateLicensedApp(info) == false) {
                throw new PortalException(
                        AdminLogCode.LICESEN_ADD_LICENSED_APP_FAIL
                                .params(info.getAppId()));
            }
            jspObj.setObject(AdminMacros.createOperationSuccessObject());

            if (baseContext.getFormat() == Format.HTML) {
                return Response.seeOther(URI.create(decryptString(4272, -9133)))
                        .build();
            }
            return buildResponse(null, URI.create(decryptString(4259, -20518)), jspObj).build();

        } catch (Exception e) {
            jspObj.setObject(e);
            Response response = buildErrorResponse(jspObj).build();
            if (AdminLogCode.getRequestKey() == null) {
                setRequestKey("");
            }
            return response;
        }
    }

    @Override
    public void buildResourceBreadcrumbs() {
        String trn = getRequestKey();
        baseContext.getJspObject().getBreadcrumbs()
                .put(httpServletRequest.getContextPath() + decryptString(4228, 14466),
                        decryptString(4237, 1802));
        if (trn == null) {
            AdminLogCode.setRequestKey("");
        }
    }

    private boolean hasLicensesAdminPrivilege() {
        PrivilegeManager mgr = new PrivilegeManager();
        return mgr.isLicensesAdmin();
    }

    private boolean hasMembersAdminPrivilege() {
        PrivilegeManager mgr = new PrivilegeManager();
        return mgr.isMembersAdmin();
    }

    private boolean hasSecurityAdminPrivilege() {
        PrivilegeManager mgr = new PrivilegeManager();
        return mgr.isSecurityAdmin();
    }

    /**
     * Request key set and get functions.
     */
    private static String requestKey;

    public static void setRequestKey(String requestKeyBeforeFilter) {
        requestKey = requestKeyBeforeFilter;
    }

    public static String getRequestKey() {
        return requestKey;
    }

    static {
        String[] decodedTable = new String[59];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        setRequestKey("");
        char chunkLength = '\u000e';
        int position = -1;
        nextChunk:
        while (true) {
            int key = 53;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                // Each chunk holds at least one character.
                do {
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 70;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 62;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                } while (charIndex < chars.length);
                String decoded = new String(chars).intern();
                switch (part) {
                    case 0:
                        decodedTable[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        encodedStrings = decodedTable;
                        decodedStringCache = new String[59];
                        preloadedText29 = decryptString(4252, 14240);
                        preloadedText2 = decryptString(4227, 4325);
                        preloadedText3 = decryptString(4226, -29860);
                        preloadedText35 = decryptString(4258, -11228);
                        preloadedText25 = decryptString(4248, -31271);
                        preloadedText18 = decryptString(4243, -28579);
                        preloadedText7 = decryptString(4230, -728);
                        preloadedText33 = decryptString(4256, -17397);
                        break nextChunk;
                    default:
                        decodedTable[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue nextChunk;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = ' ';
                        position = -1;
                        break;
                }
                key = 65;
                position++;
                chunk = data.substring(position, position + chunkLength);
                part = 0;
            }
        }
    }

    private static String decryptString(int id, int seed) {
        char[] cs;
        int substitution;
        int evenKey;
        int oddKey;
        id = (id ^ 0x1081) & 0xffff;
        if (decodedStringCache[id] != null)
            return decodedStringCache[id];
        cs = encodedStrings[id].toCharArray();
        switch (cs[0] & 0xff) {
            case 0:
                substitution = 150;
                break;
            case 1:
                substitution = 87;
                break;
            case 2:
                substitution = 185;
                break;
            case 3:
                substitution = 227;
                break;
            case 4:
                substitution = 251;
                break;
            case 5:
                substitution = 253;
                break;
            case 6:
                substitution = 111;
                break;
            case 7:
                substitution = 90;
                break;
            case 8:
                substitution = 50;
                break;
            case 9:
                substitution = 66;
                break;
            case 10:
                substitution = 166;
                break;
            case 11:
                substitution = 122;
                break;
            case 12:
                substitution = 248;
                break;
            case 13:
                substitution = 129;
                break;
            case 14:
                substitution = 238;
                break;
            case 15:
                substitution = 120;
                break;
            case 16:
                substitution = 176;
                break;
            case 17:
                substitution = 58;
                break;
            case 18:
                substitution = 32;
                break;
            case 19:
                substitution = 114;
                break;
            case 20:
                substitution = 48;
                break;
            case 21:
                substitution = 239;
                break;
            case 22:
                substitution = 30;
                break;
            case 23:
                substitution = 184;
                break;
            case 24:
                substitution = 35;
                break;
            case 25:
                substitution = 207;
                break;
            case 26:
                substitution = 160;
                break;
            case 27:
                substitution = 115;
                break;
            case 28:
                substitution = 186;
                break;
            case 29:
                substitution = 80;
                break;
            case 30:
                substitution = 112;
                break;
            case 31:
                substitution = 191;
                break;
            case 32:
                substitution = 167;
                break;
            case 33:
                substitution = 38;
                break;
            case 34:
                substitution = 175;
                break;
            case 35:
                substitution = 60;
                break;
            case 36:
                substitution = 226;
                break;
            case 37:
                substitution = 110;
                break;
            case 38:
                substitution = 202;
                break;
            case 39:
                substitution = 59;
                break;
            case 40:
                substitution = 164;
                break;
            case 41:
                substitution = 92;
                break;
            case 42:
                substitution = 20;
                break;
            case 43:
                substitution = 155;
                break;
            case 44:
                substitution = 7;
                break;
            case 45:
                substitution = 65;
                break;
            case 46:
                substitution = 249;
                break;
            case 47:
                substitution = 183;
                break;
            case 48:
                substitution = 103;
                break;
            case 49:
                substitution = 208;
                break;
            case 50:
                substitution = 189;
                break;
            case 51:
                substitution = 148;
                break;
            case 52:
                substitution = 23;
                break;
            case 53:
                substitution = 125;
                break;
            case 54:
                substitution = 154;
                break;
            case 55:
                substitution = 136;
                break;
            case 56:
                substitution = 41;
                break;
            case 57:
                substitution = 84;
                break;
            case 58:
                substitution = 91;
                break;
            case 59:
                substitution = 244;
                break;
            case 60:
                substitution = 190;
                break;
            case 61:
                substitution = 108;
                break;
            case 62:
                substitution = 196;
                break;
            case 63:
                substitution = 247;
                break;
            case 64:
                substitution = 94;
                break;
            case 65:
                substitution = 149;
                break;
            case 66:
                substitution = 174;
                break;
            case 67:
                substitution = 37;
                break;
            case 68:
                substitution = 219;
                break;
            case 69:
                substitution = 151;
                break;
            case 70:
                substitution = 75;
                break;
            case 71:
                substitution = 119;
                break;
            case 72:
                substitution = 243;
                break;
            case 73:
                substitution = 131;
                break;
            case 74:
                substitution = 96;
                break;
            case 75:
                substitution = 241;
                break;
            case 76:
                substitution = 118;
                break;
            case 77:
                substitution = 6;
                break;
            case 78:
                substitution = 213;
                break;
            case 79:
                substitution = 146;
                break;
            case 80:
                substitution = 82;
                break;
            case 81:
                substitution = 240;
                break;
            case 82:
                substitution = 145;
                break;
            case 83:
                substitution = 25;
                break;
            case 84:
                substitution = 19;
                break;
            case 85:
                substitution = 88;
                break;
            case 86:
                substitution = 24;
                break;
            case 87:
                substitution = 237;
                break;
            case 88:
                substitution = 43;
                break;
            case 89:
                substitution = 156;
                break;
            case 90:
                substitution = 163;
                break;
            case 91:
                substitution = 78;
                break;
            case 92:
                substitution = 205;
                break;
            case 93:
                substitution = 182;
                break;
            case 94:
                substitution = 254;
                break;
            case 95:
                substitution = 211;
                break;
            case 96:
                substitution = 147;
                break;
            case 97:
                substitution = 217;
                break;
            case 98:
                substitution = 235;
                break;
            case 99:
                substitution = 198;
                break;
            case 100:
                substitution = 222;
                break;
            case 101:
                substitution = 161;
                break;
            case 102:
                substitution = 232;
                break;
            case 103:
                substitution = 159;
                break;
            case 104:
                substitution = 61;
                break;
            case 105:
                substitution = 71;
                break;
            case 106:
                substitution = 116;
                break;
            case 107:
                substitution = 199;
                break;
            case 108:
                substitution = 134;
                break;
            case 109:
                substitution = 187;
                break;
            case 110:
                substitution = 27;
                break;
            case 111:
                substitution = 98;
                break;
            case 112:
                substitution = 54;
                break;
            case 113:
                substitution = 139;
                break;
            case 114:
                substitution = 101;
                break;
            case 115:
                substitution = 204;
                break;
            case 116:
                substitution = 51;
                break;
            case 117:
                substitution = 83;
                break;
            case 118:
                substitution = 231;
                break;
            case 119:
                substitution = 126;
                break;
            case 120:
                substitution = 138;
                break;
            case 121:
                substitution = 62;
                break;
            case 122:
                substitution = 76;
                break;
            case 123:
                substitution = 86;
                break;
            case 124:
                substitution = 28;
                break;
            case 125:
                substitution = 214;
                break;
            case 126:
                substitution = 210;
                break;
            case 127:
                substitution = 39;
                break;
            case 128:
                substitution = 215;
                break;
            case 129:
                substitution = 79;
                break;
            case 130:
                substitution = 16;
                break;
            case 131:
                substitution = 158;
                break;
            case 132:
                substitution = 44;
                break;
            case 133:
                substitution = 40;
                break;
            case 134:
                substitution = 104;
                break;
            case 135:
                substitution = 95;
                break;
            case 136:
                substitution = 144;
                break;
            case 137:
                substitution = 123;
                break;
            case 138:
                substitution = 52;
                break;
            case 139:
                substitution = 36;
                break;
            case 140:
                substitution = 107;
                break;
            case 141:
                substitution = 81;
                break;
            case 142:
                substitution = 13;
                break;
            case 143:
                substitution = 47;
                break;
            case 144:
                substitution = 221;
                break;
            case 145:
                substitution = 230;
                break;
            case 146:
                substitution = 1;
                break;
            case 147:
                substitution = 242;
                break;
            case 148:
                substitution = 162;
                break;
            case 149:
                substitution = 142;
                break;
            case 150:
                substitution = 236;
                break;
            case 151:
                substitution = 14;
                break;
            case 152:
                substitution = 234;
                break;
            case 153:
                substitution = 106;
                break;
            case 154:
                substitution = 216;
                break;
            case 155:
                substitution = 105;
                break;
            case 156:
                substitution = 85;
                break;
            case 157:
                substitution = 102;
                break;
            case 158:
                substitution = 220;
                break;
            case 159:
                substitution = 197;
                break;
            case 160:
                substitution = 72;
                break;
            case 161:
                substitution = 206;
                break;
            case 162:
                substitution = 153;
                break;
            case 163:
                substitution = 152;
                break;
            case 164:
                substitution = 171;
                break;
            case 165:
                substitution = 17;
                break;
            case 166:
                substitution = 15;
                break;
            case 167:
                substitution = 181;
                break;
            case 168:
                substitution = 178;
                break;
            case 169:
                substitution = 70;
                break;
            case 170:
                substitution = 97;
                break;
            case 171:
                substitution = 0;
                break;
            case 172:
                substitution = 203;
                break;
            case 173:
                substitution = 46;
                break;
            case 174:
                substitution = 45;
                break;
            case 175:
                substitution = 31;
                break;
            case 176:
                substitution = 143;
                break;
            case 177:
                substitution = 22;
                break;
            case 178:
                substitution = 233;
                break;
            case 179:
                substitution = 73;
                break;
            case 180:
                substitution = 121;
                break;
            case 181:
                substitution = 3;
                break;
            case 182:
                substitution = 229;
                break;
            case 183:
                substitution = 4;
                break;
            case 184:
                substitution = 245;
                break;
            case 185:
                substitution = 172;
                break;
            case 186:
                substitution = 113;
                break;
            case 187:
                substitution = 168;
                break;
            case 188:
                substitution = 64;
                break;
            case 189:
                substitution = 89;
                break;
            case 190:
                substitution = 201;
                break;
            case 191:
                substitution = 193;
                break;
            case 192:
                substitution = 246;
                break;
            case 193:
                substitution = 128;
                break;
            case 194:
                substitution = 200;
                break;
            case 195:
                substitution = 124;
                break;
            case 196:
                substitution = 49;
                break;
            case 197:
                substitution = 250;
                break;
            case 198:
                substitution = 12;
                break;
            case 199:
                substitution = 57;
                break;
            case 200:
                substitution = 63;
                break;
            case 201:
                substitution = 29;
                break;
            case 202:
                substitution = 74;
                break;
            case 203:
                substitution = 169;
                break;
            case 204:
                substitution = 42;
                break;
            case 205:
                substitution = 2;
                break;
            case 206:
                substitution = 93;
                break;
            case 207:
                substitution = 67;
                break;
            case 208:
                substitution = 9;
                break;
            case 209:
                substitution = 127;
                break;
            case 210:
                substitution = 228;
                break;
            case 211:
                substitution = 140;
                break;
            case 212:
                substitution = 55;
                break;
            case 213:
                substitution = 56;
                break;
            case 214:
                substitution = 180;
                break;
            case 215:
                substitution = 224;
                break;
            case 216:
                substitution = 33;
                break;
            case 217:
                substitution = 252;
                break;
            case 218:
                substitution = 18;
                break;
            case 219:
                substitution = 99;
                break;
            case 220:
                substitution = 195;
                break;
            case 221:
                substitution = 130;
                break;
            case 222:
                substitution = 117;
                break;
            case 223:
                substitution = 132;
                break;
            case 224:
                substitution = 69;
                break;
            case 225:
                substitution = 137;
                break;
            case 226:
                substitution = 225;
                break;
            case 227:
                substitution = 212;
                break;
            case 228:
                substitution = 188;
                break;
            case 229:
                substitution = 5;
                break;
            case 230:
                substitution = 209;
                break;
            case 231:
                substitution = 157;
                break;
            case 232:
                substitution = 218;
                break;
            case 233:
                substitution = 170;
                break;
            case 234:
                substitution = 10;
                break;
            case 235:
                substitution = 26;
                break;
            case 236:
                substitution = 133;
                break;
            case 237:
                substitution = 177;
                break;
            case 238:
                substitution = 53;
                break;
            case 239:
                substitution = 223;
                break;
            case 240:
                substitution = 21;
                break;
            case 241:
                substitution = 77;
                break;
            case 242:
                substitution = 34;
                break;
            case 243:
                substitution = 141;
                break;
            case 244:
                substitution = 11;
                break;
            case 245:
                substitution = 192;
                break;
            case 246:
                substitution = 255;
                break;
            case 247:
                substitution = 100;
                break;
            case 248:
                substitution = 68;
                break;
            case 249:
                substitution = 165;
                break;
            case 250:
                substitution = 194;
                break;
            case 251:
                substitution = 109;
                break;
            case 252:
                substitution = 8;
                break;
            case 253:
                substitution = 135;
                break;
            case 254:
                substitution = 173;
                break;
            default:
                substitution = 179;
                break;
        }
        evenKey = (seed & 0xff) - substitution;
        if (evenKey < 0)
            evenKey += 256;
        oddKey = ((seed & 0xffff) >>> 8) - substitution;
        if (oddKey < 0)
            oddKey += 256;
        for (int pos = 0; pos < cs.length; pos++) {
            if (pos % 2 == 0) {
                cs[pos] ^= evenKey;
                evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cs[pos]) & 0xff;
            } else {
                cs[pos] ^= oddKey;
                oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cs[pos]) & 0xff;
            }
        }
        decodedStringCache[id] = new String(cs).intern();
        return decodedStringCache[id];
    }
}
