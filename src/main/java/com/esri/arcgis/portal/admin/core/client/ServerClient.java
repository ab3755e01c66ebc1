/*
 * Talks to a server's REST and admin endpoints over HTTP and turns the JSON replies into typed
 * objects or raw JSONObject results. A caller normally gets an AccessInfo from generateToken
 * first; most other public methods then send its token as a request parameter and its referer as a
 * header, while getServerRestInfo sends no token and uses the default referer. Each request
 * follows the same path: append the endpoint path to the base URL, build a parameter map and a
 * header map, GET or POST through HttpClient, read the whole stream, parse it, check it with
 * HttpClient.assertResponseSuccess, and close the stream in a finally block. Parameter names,
 * endpoint paths and fixed values come from decryptString, which reads static tables that the
 * static initializer fills. That initializer must finish filling those tables before anything
 * calls decryptString, including the initializer's own setup of HOSTING_SERVER_LICENSES.
 */
package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.discovery.util.StreamUtil;
import com.esri.arcgis.portal.admin.AdminMessages;
import com.esri.arcgis.portal.admin.core.AccessInfo;
import com.esri.arcgis.portal.admin.core.federation.ServerRole;
import com.esri.arcgis.portal.admin.core.site.BadRequestException;
import com.esri.arcgis.portal.admin.core.util.HttpClient;
import com.esri.commons.web.rest.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold no fields, and every method builds fresh maps for each request, so one instance
 * can make calls in any order once the caller has an AccessInfo.
 */
public class ServerClient {
    public static final String GENERATE_TOKEN_URL = "tokens/getToken";
    public static final String ADMIN_GENERATE_TOKEN_URL = "admin/generateToken";
    public static final String REST_INFO_URL = "rest/info";
    public static final String REST_SELF_URL = "rest/self";
    public static final String ADMIN_INFO_URL = "admin/info";
    public static final String ADMIN_SITE_MODE_URL = "admin/mode";
    public static final String PUBLISHING_TOOL_STATUS_URL = "admin/services/system/PublishingTools.GPServer/status";
    public static final String SECURITY_CONFIG_URL = "admin/security/config";
    public static final String SECURITY_CONFIG_UPDATE_URL = "admin/security/config/update";
    public static final String CHANGE_SERVER_ROLE = "admin/security/config/changeServerRole";
    public static final String FIND_ITEMS_URL = "admin/data/findItems";
    public static final String VALIDATE_ITEM_URL = "admin/data/validateDataItem";
    public static final String LICENSES_URL = "admin/system/licenses";
    public static final String UPDATE_PORTAL_PROPERTIES = "admin/security/config/updatePortalProperties";
    public static final String UPDATE_ADMIN_SITE_MODE_URL = "admin/mode/update";
    public static final String SYSTEM_PROPERTIES_URL = "admin/system/properties";
    public static final String SYSTEM_PROPERTIES_UPDATE_URL = "admin/system/properties/update";
    public static final String REFRESH_WEBHOOK_CONFIG_URL = "admin/system/webhooks/refresh";

    /**
     * Filled once in the static initializer with two decoded names; validateLicense returns true
     * when any license entry on the server matches one of them. Arrays.asList gives a fixed-size
     * list, so it cannot be added to or removed from.
     */
    public static final List<String> HOSTING_SERVER_LICENSES;

    /**
     * Created in the static initializer from the log home, etc and stats directories that
     * PathLocator supplies.
     */
    private static Logger portalAdminLogger;
    /**
     * Holds 68 encoded entries built by the static initializer; decryptString reads the entry
     * whose position it derives from the id it is given.
     */
    private static final String[] encryptedStrings;
    /**
     * Has the same size as encryptedStrings. Each slot stays null until decryptString first
     * decodes that slot, and afterwards it holds the interned result.
     */
    private static final String[] decryptedCache;

    public ServerClient() {
    }

    /**
     * Delegates to the four-argument overload, passing 60 as the expiration value sent to the
     * server.
     */
    public AccessInfo generateToken(String serverUrl, String username, String password) throws Exception {
        return this.generateToken(serverUrl, username, password, 60L);
    }

    /**
     * Builds one parameter map and posts it to a primary token endpoint; if that post throws for
     * any reason, it posts the same map to a second endpoint. The result is an AccessInfo whose
     * referer is the same default referer that was sent with the request.
     */
    public AccessInfo generateToken(String serverUrl, String username, String password, long expiration) throws Exception {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put(decryptString(19272, -25448), username);
        requestParams.put(decryptString(19273, -13032), password);
        // The default referer goes in as a request parameter here and is stored in the returned
        // AccessInfo too, so later calls send it back as a header that matches the one the token
        // was requested with.
        requestParams.put(decryptString(19287, -29801), DefaultReferer.value);
        // The expiration is sent as its decimal text, so 60L becomes "60".
        requestParams.put(decryptString(19288, 1630), String.valueOf(expiration));
        requestParams.put("", decryptString(19265, -23845));

        AccessInfo accessInfo = null;
        String url = null;

        try {
            String responseBody;

            url = appendSlash(serverUrl) + decryptString(19299, -26862);
            try {
                // This post passes a null header map, so no request-ID header is added, unlike the
                // calls that use getRequestHeaders.
                responseBody = StreamUtil.readStringFromStream(HttpClient.post(url, requestParams, null));
            } catch (Exception err) {
                // fall back to the second token endpoint
                url = appendSlash(serverUrl) + decryptString(19322, 5460);
                responseBody = StreamUtil.readStringFromStream(HttpClient.post(url, requestParams, null));
            }
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpException httpException = HttpClient.getHttpException(jsonResponse);
            // Only an error code of 401 is turned into an invalid-credentials error. Its message
            // and every detail string are collected in order so the caller sees the server's full
            // explanation.
            if (httpException != null && httpException.getErrorCode() == 401) {
                List<String> details = new ArrayList<>();
                details.add(httpException.getMessage());
                details.addAll(httpException.getDetails());

                throw new BadRequestException(AdminMessages.SERVER_GENERATE_TOKEN_INVALID_CREDENTIALS.message(),
                        httpException.getCause(), details.toArray(new String[details.size()]));
            } else {
                // Any other error in the body is left to assertResponseSuccess. The token is read
                // only after that check passes, so a failed reply never yields an AccessInfo.
                HttpClient.assertResponseSuccess(jsonResponse, url);
                accessInfo = new AccessInfo().setReferer(DefaultReferer.value)
                        .setToken(jsonResponse.getString(decryptString(19320, -20017)));
            }
        } catch (HttpException err) {
            // HttpException instances reach the caller unchanged. Every other exception, from
            // either post, from parsing or from the checks above, is wrapped below in a message
            // that names the server URL and username and keeps the original as its cause.
            throw err;
        } catch (Exception e) {
            throw new Exception(AdminMessages.FAILED_GENERATE_TOKEN_FOR_SERVER.getMessage(serverUrl,
                    username, e.getLocalizedMessage()), e);
        }
        // On a normal return this is never null, because each path that does not set it throws
        // instead.
        return accessInfo;
    }

    /**
     * Reads the server's self resource with a GET that carries the token as a parameter and the
     * referer as a header.
     */
    public ServerRestSelfJson getServerRestSelf(String serverUrl, AccessInfo accessInfo) throws Exception {
        ServerRestSelfJson restSelfJson = null;
        String url = null;

        InputStream responseStream = null;
        try {
            String responseBody;

            url = appendSlash(serverUrl) + decryptString(19315, -19140);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            // getRequestHeaders returns a new map that may already hold the request-ID header, so
            // the referer is added to it rather than replacing it.
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            // A null stream from HttpClient.get is treated as a failure, and the message names the
            // URL that was tried.
            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            responseBody = StreamUtil.readStringFromStream(responseStream);

            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            // The parsed object is turned back into text for the typed wrapper, so only a body
            // that parses as JSON and passes the success check gets this far.
            restSelfJson = new ServerRestSelfJson(jsonResponse.toString());
        } finally {
            // The stream is closed on every path, including after an exception. Errors from close
            // are dropped so they cannot hide the real result or error.
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return restSelfJson;
    }

    /* Uses the given token and referer to read the security configuration. */
    public ServerSecurityConfigJson getSecurityConfig(String serverUrl, AccessInfo accessInfo) throws Exception {
        ServerSecurityConfigJson securityConfigJson = null;
        String url = null;

        InputStream responseStream = null;
        try {
            String responseBody;

            // The same pattern as getServerRestSelf, but against the security configuration path,
            // with the result wrapped in ServerSecurityConfigJson.
            url = appendSlash(serverUrl) + decryptString(19245, 4569);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19274, -24018), accessInfo.getToken());
            requestParams.put("", decryptString(19314, 2397));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19264, 19277), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            responseBody = StreamUtil.readStringFromStream(responseStream);

            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            securityConfigJson = new ServerSecurityConfigJson(jsonResponse.toString());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return securityConfigJson;
    }

    /* Uses the given token and referer to read the system properties. */
    public ServerSystemPropertiesJson getSystemProperties(String serverUrl, AccessInfo accessInfo) throws Exception {
        ServerSystemPropertiesJson systemPropertiesJson = null;
        String url = null;

        InputStream responseStream = null;
        try {
            String responseBody;

            // The same GET pattern, against the system properties path.
            url = appendSlash(serverUrl) + decryptString(19316, 5056);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            responseBody = StreamUtil.readStringFromStream(responseStream);

            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            systemPropertiesJson = new ServerSystemPropertiesJson(jsonResponse.toString());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return systemPropertiesJson;
    }

    /**
     * This is the only read that sends no token. It uses the default referer header, so it can run
     * before generateToken has been called.
     */
    public ServerRestInfoJson getServerRestInfo(String serviceUrl) throws Exception {
        ServerRestInfoJson restInfoJson = null;
        String url = null;

        InputStream responseStream = null;
        try {
            String responseBody;

            // Unlike the other methods, this one takes a service URL as its base rather than an
            // admin URL.
            url = appendSlash(serviceUrl) + decryptString(19307, 17936);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), DefaultReferer.value);

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            responseBody = StreamUtil.readStringFromStream(responseStream);

            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            restInfoJson = new ServerRestInfoJson(jsonResponse.toString());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return restInfoJson;
    }

    /**
     * The same authenticated GET pattern, against the admin info path under the given admin URL.
     */
    public ServerAdminInfoJson getServerAdminInfo(String adminUrl, AccessInfo accessInfo) throws Exception {
        ServerAdminInfoJson adminInfoJson = null;
        String url = null;

        InputStream responseStream = null;
        try {
            String responseBody;

            url = appendSlash(adminUrl) + decryptString(19284, 11957);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            responseBody = StreamUtil.readStringFromStream(responseStream);

            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            adminInfoJson = new ServerAdminInfoJson(jsonResponse.toString());
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return adminInfoJson;
    }

    /**
     * Passes a single fixed filter pair to getDataItems and returns every item the server lists
     * under that filter.
     */
    public List<ServerDataItemJson> getManagedDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put(decryptString(19296, 2427), decryptString(19268, 15702));
        return getDataItems(adminUrl, accessInfo, others);
    }

    /**
     * Filters by passing the folder enum constant's name as the filter value.
     */
    public List<ServerDataItemJson> getFolderTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put(decryptString(19282, -32340), ServerDataItemJson.ItemType.folder.toString());
        return getDataItems(adminUrl, accessInfo, others);
    }

    /**
     * The filter value is the cloudStore enum constant's name; the filter key comes from a
     * different decoded entry than the one the folder and raster-store queries use.
     */
    public List<ServerDataItemJson> getCloudStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put(decryptString(19279, 17489), ServerDataItemJson.ItemType.cloudStore.toString());
        return getDataItems(adminUrl, accessInfo, others);
    }

    /**
     * Uses the same filter key as the folder query, with the rasterStore constant's name as the
     * value.
     */
    public List<ServerDataItemJson> getRasterStoreTypeDataItems(String adminUrl, AccessInfo accessInfo) throws Exception {
        Map<String, String> others = new HashMap<>();
        others.put(decryptString(19282, -32340), ServerDataItemJson.ItemType.rasterStore.toString());
        return getDataItems(adminUrl, accessInfo, others);
    }

    /**
     * A general data item query: the caller's filter entries are merged into the request, and each
     * element of the returned array becomes its own ServerDataItemJson. A null filter sends only
     * the token and the fixed pair.
     */
    public List<ServerDataItemJson> getDataItems(String adminUrl, AccessInfo accessInfo, Map<String, String> filter) throws Exception {
        InputStream responseStream = null;
        List<ServerDataItemJson> dataItems = new ArrayList<>();

        try {
            String url = appendSlash(adminUrl) + decryptString(19306, -6794);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            // The filter is added after the token, so a filter key equal to the token parameter's
            // name would replace the token. The fixed pair is added last, so it wins over any
            // filter entry with the same key.
            if (filter != null)
                requestParams.putAll(filter);
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            // Here a null stream is checked with the success branch first, but the result is the
            // same as in the other methods: an exception naming the URL.
            if (responseStream != null) {
                String responseBody = StreamUtil.readStringFromStream(responseStream);
                JSONObject jsonResponse = new JSONObject(responseBody);
                HttpClient.assertResponseSuccess(jsonResponse, url);

                JSONArray dataItemsJsonArray = jsonResponse.getJSONArray(decryptString(19325, 32736));
                // The loop count comes from the first array lookup, and each element is fetched
                // again through a second lookup before being turned into text for the wrapper. An
                // empty array returns an empty, non-null list.
                for (int index = 0; index < dataItemsJsonArray.length(); index++) {
                    dataItems.add(new ServerDataItemJson(jsonResponse.getJSONArray(decryptString(19290, 11596))
                            .getJSONObject(index).toString()));
                }
            } else {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return dataItems;
    }

    /**
     * Scans the managed items in the order the server returned them and returns the first whose
     * type equals the egdb constant's name, or null if there is none.
     */
    public ServerDataItemJson getEgdbManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        List<ServerDataItemJson> allManagedDataItems = getManagedDataItems(adminUrl, accessInfo);

        for (ServerDataItemJson item : allManagedDataItems) {
            if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString()))
                return item;
        }

        return null;
    }

    /**
     * Looks for the first managed item of the egdb type whose provider also equals one fixed
     * decoded value. It returns null when there is no such item.
     */
    public ServerDataItemJson getArcGISDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        List<ServerDataItemJson> allManagedDataItems = getManagedDataItems(adminUrl, accessInfo);

        for (ServerDataItemJson item : allManagedDataItems) {
            if (item.getType().equals(ServerDataItemJson.ItemType.egdb.toString())) {
                if (item.getProvider().equals(decryptString(19267, -7239)))
                    return item;
            }
        }

        return null;
    }

    /**
     * An item must pass three tests in order: a nosql type, a matching fixed provider, and an info
     * dsFeature equal to the spatioTemporal constant's name. The first item that passes all three
     * is returned; if none does, the result is null.
     */
    public ServerDataItemJson getSpatiotemporalBigDataStoreManagedDataItem(String adminUrl, AccessInfo accessInfo) throws Exception {
        List<ServerDataItemJson> allManagedDataItems = getManagedDataItems(adminUrl, accessInfo);

        for (ServerDataItemJson item : allManagedDataItems) {
            if (item.getType().equals(ServerDataItemJson.ItemType.nosql.toString())) {
                if (item.getProvider().equals(decryptString(19312, 20349))) {
                    if (item.getInfo().getDsFeature().equals(ServerDataItemJson.DataItemStoreTypes.spatioTemporal
                            .toString()))
                        return item;
                }
            }
        }

        return null;
    }

    /**
     * Builds the full URL here and leaves the request to getJsonFromUrl, which returns the parsed
     * body that is wrapped in ServerSiteModeJson.
     */
    public ServerSiteModeJson getSiteMode(String adminUrl, AccessInfo accessInfo) throws Exception {
        String url = appendSlash(adminUrl) + decryptString(19308, -5175);
        return new ServerSiteModeJson(getJsonFromUrl(url, accessInfo).toString());
    }

    /**
     * Uses the same helper against the publishing tool status path and wraps the result in
     * ServiceStatus.
     */
    public ServiceStatus getPublishingToolStatus(String adminUrl, AccessInfo accessInfo) throws Exception {
        String url = appendSlash(adminUrl) + decryptString(19247, -13031);
        return new ServiceStatus(getJsonFromUrl(url, accessInfo).toString());
    }

    /**
     * Shared authenticated GET for callers that have already built the full URL. It returns the
     * parsed body only after assertResponseSuccess passes, and it throws when HttpClient.get
     * returns no stream.
     */
    private JSONObject getJsonFromUrl(String url, AccessInfo accessInfo) throws Exception {
        JSONObject jsonObject = null;
        InputStream responseStream = null;
        try {
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.get(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_GET_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);

            jsonObject = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonObject, url);
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }

        return jsonObject;
    }

    /**
     * Posts the item's JSON text for the server to check. The method returns true only when the
     * reply has a given key and the value under that key equals a fixed decoded string.
     */
    public boolean validateDataItem(String adminUrl, AccessInfo accessInfo, ServerDataItemJson item) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(adminUrl) + decryptString(19318, 11091);

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put(decryptString(19277, 6444), item.toString());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            // The value is compared with Object.equals against a String, so a non-string value,
            // such as a JSON boolean, gives false.
            if (jsonResponse.has(decryptString(19319, -12730)) && jsonResponse.get(decryptString(19295, 6024)).equals
                    (decryptString(19311, -24088))) {
                return true;
            }
            // A successful reply that lacks the key, or holds any other value, gives false rather
            // than an exception.
            return false;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Posts to the licenses path and scans the returned array for an entry whose named field
     * appears in HOSTING_SERVER_LICENSES.
     */
    public boolean validateLicense(String adminUrl, AccessInfo accessInfo) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(adminUrl) + decryptString(19244, 25453);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            if (jsonResponse.has(decryptString(19321, 16048))) {
                JSONArray jsonArray = jsonResponse.getJSONArray(decryptString(19301, -6727));
                // A missing or empty array falls through to false.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // optJSONObject gives null for elements that are not objects, so such
                        // elements and objects without the field are skipped rather than failing
                        // the call.
                        JSONObject jsonObject = jsonArray.optJSONObject(index);
                        if (jsonObject != null && jsonObject.has(decryptString(19286, -12160))) {
                            String currentLicense = jsonObject.getString(decryptString(19303, -25490));
                            // Returns at the first match, so it does not matter how many listed
                            // licenses are present.
                            if (HOSTING_SERVER_LICENSES.contains(currentLicense)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Posts to the caller's URL exactly as given, with no path appended. It sends only the token
     * and the fixed pair, and returns the whole checked reply.
     */
    public JSONObject urlPostToServer(String url, AccessInfo accessInfo) throws Exception {
        InputStream responseStream = null;
        try {
            // build the post params required to post to the server.
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Posts a role change and returns the checked reply. The role is sent as
     * serverRole.toString(), and the function parameter is sent only when it is non-null.
     */
    public JSONObject changeServerRole(ServerRole serverRole, String serverFunction, String serverUrl, AccessInfo
            accessInfo) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(serverUrl) + decryptString(19324, -11896);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            requestParams.put(decryptString(19323, -9876), serverRole.toString());
            // When serverFunction is null, the parameter is left out entirely rather than sent
            // empty.
            if (serverFunction != null) {
                requestParams.put(decryptString(19298, 31041), serverFunction);
            }
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Posts the given properties as a single JSON-text parameter. When portalPropsToUpdate is
     * null, that parameter is omitted and only the token and the fixed pair are sent.
     */
    public JSONObject updatePortalProperties(String serverUrl, AccessInfo accessInfo, JSONObject
            portalPropsToUpdate) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(serverUrl) + decryptString(19291, -23710);
            Map<String, String> requestParams = new HashMap<>();

            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            if (portalPropsToUpdate != null) {
                requestParams.put(decryptString(19297, 10004), portalPropsToUpdate.toString());
            }
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Takes the security configuration as a ready-made JSON string and sends it without parsing
     * it. A null string leaves the parameter out.
     */
    public JSONObject updateSecurityConfig(String serverUrl, AccessInfo accessInfo, String securityConfigJsonStr) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(serverUrl) + decryptString(19270, 18254);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            if (securityConfigJsonStr != null) {
                requestParams.put(decryptString(19292, 5084), securityConfigJsonStr);
            }
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Authenticates with the federated server's token and referer. How the request is built
     * depends on whether a hosting server AccessInfo is given.
     */
    public JSONObject refreshWebhookConfigOnFederatedServer(String serverUrl, AccessInfo federatedServerAccessInfo,
                                                            AccessInfo hostingServerAccessInfo, boolean deleteConfigs) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(serverUrl) + decryptString(19310, -23362);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), federatedServerAccessInfo.getToken());
            // With a hosting AccessInfo, its token goes in a separate parameter together with one
            // fixed flag pair. Without one, a different fixed pair is sent instead, so the request
            // always carries exactly one of the two variants.
            if (hostingServerAccessInfo != null) {
                requestParams.put(decryptString(19285, -26541), hostingServerAccessInfo.getToken());
                requestParams.put(decryptString(19304, 3252), decryptString(19300, -14843));
            } else {
                requestParams.put(decryptString(19266, 18931), decryptString(19317, -9965));
            }
            // The boolean is sent as "true" or "false".
            requestParams.put(decryptString(19271, -20321), Boolean.toString(deleteConfigs));
            requestParams.put("", decryptString(19265, -23845));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), federatedServerAccessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Sends a site mode update: one of two fixed pairs chosen by enableSiteReadOnly, two more
     * fixed pairs, and the feature-services flag as "true" or "false".
     */
    public JSONObject updateSiteMode(String adminUrl, AccessInfo accessInfo, boolean enableSiteReadOnly, boolean
            isFeatureServicesEditable) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(adminUrl) + decryptString(19302, 16467);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            // Each branch adds its own decoded key and value, so the read-only and non-read-only
            // requests differ in their parameter name as well as its value.
            if (enableSiteReadOnly) {
                requestParams.put(decryptString(19305, 9352), decryptString(19294, 13469));
            } else {
                requestParams.put(decryptString(19313, -29637), decryptString(19326, 13544));
            }
            requestParams.put(decryptString(19278, -12462), decryptString(19268, 15702));
            requestParams.put(decryptString(19281, -6829), Boolean.toString(isFeatureServicesEditable));
            requestParams.put(decryptString(19327, -28961), decryptString(19246, 18250));
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Same post pattern as updatePortalProperties, against the system properties update path. A
     * null JSONObject omits the properties parameter.
     */
    public JSONObject updateSystemProperties(String serverUrl, AccessInfo accessInfo, JSONObject systemPropsToUpdate) throws Exception {
        InputStream responseStream = null;
        try {
            String url = appendSlash(serverUrl) + decryptString(19293, 6769);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put(decryptString(19320, -20017), accessInfo.getToken());
            requestParams.put("", decryptString(19265, -23845));
            if (systemPropsToUpdate != null) {
                requestParams.put(decryptString(19283, 3329), systemPropsToUpdate.toString());
            }
            Map<String, String> requestProperties = getRequestHeaders();
            requestProperties.put(decryptString(19287, -29801), accessInfo.getReferer());

            responseStream = HttpClient.post(url, requestParams, requestProperties);

            if (responseStream == null) {
                throw new Exception(AdminMessages.FAILED_TO_POST_URL.getMessage(url));
            }

            String responseBody = StreamUtil.readStringFromStream(responseStream);
            JSONObject jsonResponse = new JSONObject(responseBody);
            HttpClient.assertResponseSuccess(jsonResponse, url);
            return jsonResponse;
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
            }
        }
    }

    /**
     * Returns a new mutable map on every call so each caller can add its referer header without
     * affecting other requests.
     */
    private Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();

        // propagate the logger's request ID if available
        String urlRequestID = Logger.getRequestID();
        // The request-ID header is added only when the logger reports a non-null, non-empty ID, so
        // requests made outside a logged request carry no such header.
        if (urlRequestID != null && !urlRequestID.isEmpty()) {
            headers.put(decryptString(19309, 29890), urlRequestID);
        }
        return headers;
    }

    private static String appendSlash(String url) {
        return url + (url.endsWith("/") ? "" : "/");
    }

    // decodes the string stored under the given id and caches the result
    private static String decryptString(int index, int mask) {
        // The id is XORed with 0x4b6c and cut to 16 bits to get the array slot, so 19308 maps to
        // slot 0 and 19272 to slot 36. The mask does not affect the slot and is used only for the
        // keys below.
        int slot = (index ^ 0x4b6c) & 0xffff;
        // Decoding happens only on the first call for a slot; later calls return the cached
        // string, so the mask passed on those later calls has no effect.
        if (decryptedCache[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int offset;
            // The low byte of the first encoded character selects an offset from this fixed
            // 256-way table, and every value from 0 to 255 has an entry. The first character is
            // still decoded by the loop below like any other.
            switch (chars[0] & 0xff) {
                case 0: offset = 243; break;
                case 1: offset = 20; break;
                case 2: offset = 89; break;
                case 3: offset = 23; break;
                case 4: offset = 221; break;
                case 5: offset = 120; break;
                case 6: offset = 88; break;
                case 7: offset = 143; break;
                case 8: offset = 112; break;
                case 9: offset = 100; break;
                case 10: offset = 60; break;
                case 11: offset = 145; break;
                case 12: offset = 217; break;
                case 13: offset = 96; break;
                case 14: offset = 8; break;
                case 15: offset = 172; break;
                case 16: offset = 173; break;
                case 17: offset = 180; break;
                case 18: offset = 33; break;
                case 19: offset = 78; break;
                case 20: offset = 121; break;
                case 21: offset = 3; break;
                case 22: offset = 85; break;
                case 23: offset = 63; break;
                case 24: offset = 138; break;
                case 25: offset = 68; break;
                case 26: offset = 91; break;
                case 27: offset = 19; break;
                case 28: offset = 64; break;
                case 29: offset = 234; break;
                case 30: offset = 95; break;
                case 31: offset = 205; break;
                case 32: offset = 70; break;
                case 33: offset = 220; break;
                case 34: offset = 99; break;
                case 35: offset = 137; break;
                case 36: offset = 167; break;
                case 37: offset = 130; break;
                case 38: offset = 87; break;
                case 39: offset = 171; break;
                case 40: offset = 153; break;
                case 41: offset = 163; break;
                case 42: offset = 94; break;
                case 43: offset = 215; break;
                case 44: offset = 249; break;
                case 45: offset = 93; break;
                case 46: offset = 131; break;
                case 47: offset = 135; break;
                case 48: offset = 12; break;
                case 49: offset = 132; break;
                case 50: offset = 101; break;
                case 51: offset = 72; break;
                case 52: offset = 65; break;
                case 53: offset = 250; break;
                case 54: offset = 251; break;
                case 55: offset = 197; break;
                case 56: offset = 104; break;
                case 57: offset = 223; break;
                case 58: offset = 181; break;
                case 59: offset = 84; break;
                case 60: offset = 4; break;
                case 61: offset = 183; break;
                case 62: offset = 227; break;
                case 63: offset = 53; break;
                case 64: offset = 209; break;
                case 65: offset = 71; break;
                case 66: offset = 46; break;
                case 67: offset = 29; break;
                case 68: offset = 212; break;
                case 69: offset = 222; break;
                case 70: offset = 45; break;
                case 71: offset = 208; break;
                case 72: offset = 174; break;
                case 73: offset = 246; break;
                case 74: offset = 16; break;
                case 75: offset = 176; break;
                case 76: offset = 82; break;
                case 77: offset = 81; break;
                case 78: offset = 210; break;
                case 79: offset = 237; break;
                case 80: offset = 2; break;
                case 81: offset = 177; break;
                case 82: offset = 10; break;
                case 83: offset = 49; break;
                case 84: offset = 79; break;
                case 85: offset = 248; break;
                case 86: offset = 90; break;
                case 87: offset = 244; break;
                case 88: offset = 253; break;
                case 89: offset = 192; break;
                case 90: offset = 51; break;
                case 91: offset = 127; break;
                case 92: offset = 226; break;
                case 93: offset = 225; break;
                case 94: offset = 228; break;
                case 95: offset = 202; break;
                case 96: offset = 154; break;
                case 97: offset = 5; break;
                case 98: offset = 150; break;
                case 99: offset = 232; break;
                case 100: offset = 106; break;
                case 101: offset = 133; break;
                case 102: offset = 189; break;
                case 103: offset = 218; break;
                case 104: offset = 241; break;
                case 105: offset = 43; break;
                case 106: offset = 162; break;
                case 107: offset = 214; break;
                case 108: offset = 1; break;
                case 109: offset = 92; break;
                case 110: offset = 103; break;
                case 111: offset = 186; break;
                case 112: offset = 58; break;
                case 113: offset = 219; break;
                case 114: offset = 30; break;
                case 115: offset = 17; break;
                case 116: offset = 41; break;
                case 117: offset = 0; break;
                case 118: offset = 196; break;
                case 119: offset = 61; break;
                case 120: offset = 117; break;
                case 121: offset = 157; break;
                case 122: offset = 32; break;
                case 123: offset = 125; break;
                case 124: offset = 83; break;
                case 125: offset = 55; break;
                case 126: offset = 129; break;
                case 127: offset = 108; break;
                case 128: offset = 236; break;
                case 129: offset = 199; break;
                case 130: offset = 123; break;
                case 131: offset = 204; break;
                case 132: offset = 148; break;
                case 133: offset = 230; break;
                case 134: offset = 9; break;
                case 135: offset = 188; break;
                case 136: offset = 113; break;
                case 137: offset = 76; break;
                case 138: offset = 105; break;
                case 139: offset = 69; break;
                case 140: offset = 21; break;
                case 141: offset = 247; break;
                case 142: offset = 164; break;
                case 143: offset = 158; break;
                case 144: offset = 191; break;
                case 145: offset = 27; break;
                case 146: offset = 50; break;
                case 147: offset = 18; break;
                case 148: offset = 140; break;
                case 149: offset = 36; break;
                case 150: offset = 6; break;
                case 151: offset = 201; break;
                case 152: offset = 238; break;
                case 153: offset = 252; break;
                case 154: offset = 102; break;
                case 155: offset = 73; break;
                case 156: offset = 193; break;
                case 157: offset = 115; break;
                case 158: offset = 22; break;
                case 159: offset = 198; break;
                case 160: offset = 128; break;
                case 161: offset = 200; break;
                case 162: offset = 254; break;
                case 163: offset = 86; break;
                case 164: offset = 235; break;
                case 165: offset = 24; break;
                case 166: offset = 213; break;
                case 167: offset = 139; break;
                case 168: offset = 110; break;
                case 169: offset = 166; break;
                case 170: offset = 126; break;
                case 171: offset = 38; break;
                case 172: offset = 98; break;
                case 173: offset = 35; break;
                case 174: offset = 187; break;
                case 175: offset = 160; break;
                case 176: offset = 107; break;
                case 177: offset = 242; break;
                case 178: offset = 211; break;
                case 179: offset = 7; break;
                case 180: offset = 52; break;
                case 181: offset = 13; break;
                case 182: offset = 15; break;
                case 183: offset = 56; break;
                case 184: offset = 224; break;
                case 185: offset = 118; break;
                case 186: offset = 233; break;
                case 187: offset = 147; break;
                case 188: offset = 151; break;
                case 189: offset = 134; break;
                case 190: offset = 146; break;
                case 191: offset = 111; break;
                case 192: offset = 206; break;
                case 193: offset = 149; break;
                case 194: offset = 255; break;
                case 195: offset = 39; break;
                case 196: offset = 14; break;
                case 197: offset = 116; break;
                case 198: offset = 179; break;
                case 199: offset = 54; break;
                case 200: offset = 190; break;
                case 201: offset = 75; break;
                case 202: offset = 48; break;
                case 203: offset = 40; break;
                case 204: offset = 184; break;
                case 205: offset = 47; break;
                case 206: offset = 168; break;
                case 207: offset = 37; break;
                case 208: offset = 109; break;
                case 209: offset = 175; break;
                case 210: offset = 165; break;
                case 211: offset = 141; break;
                case 212: offset = 28; break;
                case 213: offset = 194; break;
                case 214: offset = 231; break;
                case 215: offset = 44; break;
                case 216: offset = 11; break;
                case 217: offset = 152; break;
                case 218: offset = 159; break;
                case 219: offset = 203; break;
                case 220: offset = 114; break;
                case 221: offset = 229; break;
                case 222: offset = 26; break;
                case 223: offset = 42; break;
                case 224: offset = 62; break;
                case 225: offset = 25; break;
                case 226: offset = 124; break;
                case 227: offset = 97; break;
                case 228: offset = 216; break;
                case 229: offset = 161; break;
                case 230: offset = 170; break;
                case 231: offset = 67; break;
                case 232: offset = 156; break;
                case 233: offset = 185; break;
                case 234: offset = 239; break;
                case 235: offset = 59; break;
                case 236: offset = 122; break;
                case 237: offset = 80; break;
                case 238: offset = 34; break;
                case 239: offset = 119; break;
                case 240: offset = 136; break;
                case 241: offset = 57; break;
                case 242: offset = 144; break;
                case 243: offset = 245; break;
                case 244: offset = 77; break;
                case 245: offset = 207; break;
                case 246: offset = 74; break;
                case 247: offset = 182; break;
                case 248: offset = 195; break;
                case 249: offset = 66; break;
                case 250: offset = 142; break;
                case 251: offset = 169; break;
                case 252: offset = 240; break;
                case 253: offset = 31; break;
                case 254: offset = 155; break;
                default: offset = 178; break;
            }
            // The even-position key starts from the mask's low byte and the odd-position key from
            // its next byte, each minus the offset and wrapped into 0 to 255. For example, -20017
            // is 0xB1CF in its low 16 bits, giving 207 and 177 before the offset. A difference
            // such as 207 - 243 = -36 wraps to 220.
            int evenKey = (mask & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mask & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even and odd positions use two separate key streams, which take turns.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character is decoded, its key is rotated right by 3 within 8 bits
                    // and XORed with the decoded character, so 1 becomes 32 before that XOR.
                    // Because each key depends on the characters already decoded, decoding must
                    // run in order from the first character.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning makes equal decoded strings share one instance across slots and with other
            // interned strings.
            decryptedCache[slot] = new String(chars).intern();
        }
        return decryptedCache[slot];
    }

    static {
        // Builds the 68 entries that encryptedStrings will hold, filled in the order the chunks
        // appear.
        String[] strings = new String[68];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first chunk length is fixed. Every later length is read from the character that
        // follows the previous chunk.
        int chunkLength = 10;
        // Starting at -1 lets the increment at the top of the loop land on 0 for the first chunk.
        // Later, the same increment steps past the length character that position points at after
        // each chunk.
        int position = -1;
        int key = 90;
        boolean lastPart = false;
        // the data holds length-prefixed chunks in two parts, each with its own key
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int chunkMask;
                // The mask cycles through seven fixed values by the character's position within
                // its chunk and is combined with the current part's key. In the first part, a
                // character at position 0 is XORed with 90 ^ 85 = 15; in the second part it is
                // XORed with 70 ^ 85 = 19.
                switch (index % 7) {
                    case 0:
                        chunkMask = 85;
                        break;
                    case 1:
                        chunkMask = 38;
                        break;
                    case 2:
                        chunkMask = 127;
                        break;
                    case 3:
                        chunkMask = 46;
                        break;
                    case 4:
                        chunkMask = 79;
                        break;
                    case 5:
                        chunkMask = 34;
                        break;
                    default:
                        chunkMask = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ chunkMask));
                index++;
            } while (index < chars.length);
            // Each decoded chunk becomes one entry, and count advances once per chunk.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // If data remains, the character at the new position gives the next chunk's length,
            // and the loop decodes that chunk.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Reaching the end of the second part ends the loop. Reaching the end of the first
            // part instead falls through to the reset below.
            if (lastPart) {
                break;
            }
            // The reset switches to the second part, with a first chunk length of 5, the key 70
            // and the position back at -1.
            data = "";
            dataLength = data.length();
            chunkLength = 5;
            position = -1;
            key = 70;
            lastPart = true;
        }
        // Both arrays must be assigned before the next statement, because decryptString reads
        // encryptedStrings and writes decryptedCache.
        encryptedStrings = strings;
        decryptedCache = new String[68];
        // The two names are decoded here, once, while the class is initialized, so validateLicense
        // compares against fixed strings.
        HOSTING_SERVER_LICENSES = Arrays.asList(new String[]{decryptString(19280, -13089),
                decryptString(19275, 1752)});
        portalAdminLogger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(),
                PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    }
}
