/*
 * Turns each web-service operation into a SOAP 1.1 request and its reply into either a ksoap2
 * object tree or a plain string. Every public method passes an operation name, a result kind and
 * two arrays, parameter names and values, to the private call, which pairs them by index. call
 * starts a worker thread that runs send: send writes the envelope with escape, posts it over
 * HttpURLConnection, finds the reply element with child and converts it with toSoap. The only
 * shared state is the singleton and its context, which call reads to pick the stage or live URL
 * and the namespace each time it runs.
 */
package com.jalbevo.uspdhub.network;

import android.content.Context;
import android.os.Handler;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.handler.USPDhubHandler;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls the SOAP web service (SOAP 1.1, document/literal): one method per operation, each taking
 * the operation's arguments as strings and a callback that may be null. The request runs on a
 * worker thread. The returned handler, made on the caller's thread, first gets what 3 with a
 * Runnable that is posted on it; when that Runnable runs it delivers what 1 with the result or
 * what 2 with a failure text, so removing it from the handler drops the result.
 * A result is either the response body SoapObject ("OpResponse", kind O) or the text of
 * "OpResult" (kind S, "" when empty).
 */
public class SoapServiceManager {

    private static final String TAG = "SoapServiceManager";
    /**
     * Bound to the soap prefix in every request envelope.
     */
    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Namespace URI that DOM gives to xmlns declaration attributes; toSoap uses it to keep those
     * declarations out of a SoapObject's attributes.
     */
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
    /**
     * Milliseconds, used for both the connect timeout and the read timeout; the read timeout
     * limits each blocking read, not the whole call.
     */
    private static final int TIMEOUT = 60000;

    /** Kinds of result: the body SoapObject or the result text. */
    private static final boolean O = false;
    /**
     * Only send's kind == S test reads these values; any kind other than S yields the body
     * SoapObject.
     */
    private static final boolean S = true;

    /**
     * Created lazily inside the synchronized getInstance, so two threads cannot both build one.
     */
    private static SoapServiceManager sInstance;

    /**
     * Used only in call, to read the stage-server preference and the URL and namespace string
     * resources.
     */
    private Context mContext;

    private SoapServiceManager(Context context) {
        // Holding the application context rather than the passed one keeps the singleton from
        // holding on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The shared manager; it keeps the application context of the latest caller.
     */
    public static synchronized SoapServiceManager getInstance(Context context) {
        // The first call builds the instance; later calls reuse it and only swap the context
        // below.
        if (sInstance == null)
            sInstance = new SoapServiceManager(context);
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * The first array is the element names and the second the values, matched position by
     * position, so here pIconSize carries deviceDensity and pVCode carries pvCode; reordering one
     * array without the other sends values under the wrong names.
     */
    public Handler getAppDefaultImages(String pvCode, String appId, String deviceDensity, String deviceType, String deviceId, String uniqueId, NetworkCallback<Object> callback) {
        return call("GetAppDefaultImages", S, of("pVCode", "pAppID", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID"), of(pvCode, appId, deviceDensity, deviceType, deviceId, uniqueId), callback);
    }

    public Handler GetBrandedAppFavorites(String appName, String deviceDensity, NetworkCallback<Object> callback) {
        return call("GetBrandedAppFavorites", S, of("pAppName", "pIconSize"), of(appName, deviceDensity), callback);
    }

    public Handler getHelpContent(String pvCode, String appId, String deviceDensity, NetworkCallback<Object> callback) {
        return call("GetHelpContent", S, of("pVCode", "pAppID", "pIconSize"), of(pvCode, appId, deviceDensity), callback);
    }

    public Handler getApp_MyProfileDetails(String uniqueId, String deviceType, String appId, String deviceId, NetworkCallback<Object> callback) {
        return call("GetApp_MyProfileDetails", S, of("pUniqueID", "pDeviceType", "pAppID", "pDeviceID"), of(uniqueId, deviceType, appId, deviceId), callback);
    }

    public Handler insertBusinessDetails(String pid, String deviceId, String deviceType, String businessName, String appId, String uniqueId, String appVersion, NetworkCallback<Object> callback) {
        // Sends the InsertAppDeviceDetails operation; with kind O the callback gets the whole
        // InsertAppDeviceDetailsResponse element as a SoapObject, not a string.
        return call("InsertAppDeviceDetails", O, of("pProfileID", "pDeviceID", "pDeviceType", "pBusinessName", "pAppID", "pUniqueID", "pAppVersion"), of(pid, deviceId, deviceType, businessName, appId, uniqueId, appVersion), callback);
    }

    public Handler deleteBusinessDetails(String deviceId, String pids, String appId, String uniqueId, NetworkCallback<Object> callback) {
        // pids goes out as a single pProfileIDs string; nothing here splits or joins it.
        return call("DeleteAppDeviceDetails", O, of("pDeviceID", "pProfileIDs", "pAppID", "pUniqueID"), of(deviceId, pids, appId, uniqueId), callback);
    }

    public Handler insertAppOpenCount(String pid, String appId, String uniqueId, String deviceId, String deviceType, NetworkCallback<Object> callback) {
        return call("InsertAppOpenCount", O, of("pProfileID", "pAppID", "pUniqueID", "pDeviceID", "pDeviceType"), of(pid, appId, uniqueId, deviceId, deviceType), callback);
    }

    public Handler insertBannerAdsClickCount(String pid, String appId, String uniqueId, String deviceId, String deviceType, String bannerAdId, NetworkCallback<Object> callback) {
        return call("InsertBannerAdsClickCount", O, of("pProfileID", "pAppID", "pUniqueID", "pDeviceID", "pDeviceType", "pBannerAdID"), of(pid, appId, uniqueId, deviceId, deviceType, bannerAdId), callback);
    }

    public Handler getFavoritiesProfileDetails(String pid, String deviceDensity, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetFavoritesProfileDetails", S, of("pProfileID", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(pid, deviceDensity, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getProfileDetailsByQRCodeUrls(String qrCodeUrl, String pvCode, String deviceId, String appId, String deviceDensity, String deviceType, String uniqueId, String appVersion, NetworkCallback<Object> callback) {
        return call("GetProfileDetailsByQRCodeUrls", S, of("pQRCodeUrl", "pVCode", "pDeviceID", "pAppID", "pIconSize", "pDeviceType", "pUniqueID", "pAppVersion"), of(qrCodeUrl, pvCode, deviceId, appId, deviceDensity, deviceType, uniqueId, appVersion), callback);
    }

    public Handler getSubApps(String parentPid, String pvCode, String deviceDensity, NetworkCallback<Object> callback) {
        return call("GetSubApps", S, of("pParentProfileID", "pVCode", "pIconSize"), of(parentPid, pvCode, deviceDensity), callback);
    }

    public Handler getSubAppsBySearch(String searchText, String parentPid, String pvCode, String deviceDensity, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetSubAppsBySearch", S, of("pSearchText", "pParentProfileID", "pVCode", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(searchText, parentPid, pvCode, deviceDensity, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getBannerAds(String pid, String deviceDensity, NetworkCallback<Object> callback) {
        return call("GetBannerAds", S, of("pProfileID", "pIconSize"), of(pid, deviceDensity), callback);
    }

    public Handler getSelectedTools(String pid, String deviceDensity, String appId, String newTabs, String deviceType, String deviceId, String uniqueId, NetworkCallback<Object> callback) {
        return call("GetSelectedTools", S, of("pProfileID", "pIconSize", "pAppID", "pNewTabs", "pDeviceType", "pDeviceID", "pUniqueID"), of(pid, deviceDensity, appId, newTabs, deviceType, deviceId, uniqueId), callback);
    }

    public Handler getAboutUsContent(String pid, String tabletName, String deviceDensity, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetAboutUsDetails", S, of("pProfileID", "pTabletName", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(pid, tabletName, deviceDensity, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getHomeContent(String pid, String tabletName, String deviceDensity, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetHomeContent", S, of("pProfileID", "pTabletName", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(pid, tabletName, deviceDensity, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getUrlSchemeReceiver(String status, String deviceId, String uniqueId, String deviceType, String invitationId, String appId, NetworkCallback<Object> callback) {
        // Despite the method's name this sends Insert_Update_Invitation, and with kind O the
        // result is the response SoapObject.
        return call("Insert_Update_Invitation", O, of("pStatus", "pDeviceID", "pUniqueID", "pDeviceType", "pInvitationID", "pAppID"), of(status, deviceId, uniqueId, deviceType, invitationId, appId), callback);
    }

    public Handler getInvitationDetailsProfileDetialsByID(String invitationId, String uniqueId, String deviceId, String appId, String deviceDensity, String deviceType, String pvCode, NetworkCallback<Object> callback) {
        return call("GetInvitationDetailsProfileDetialsByID", S, of("pInvitationID", "pUniqueID", "pDeviceID", "pAppID", "pIconSize", "pDeviceType", "pVCode"), of(invitationId, uniqueId, deviceId, appId, deviceDensity, deviceType, pvCode), callback);
    }

    public Handler getButtonTypeByInvitationID(String invitationId, String uniqueId, NetworkCallback<Object> callback) {
        return call("GetButtonTypeByInvitationID", O, of("pInvitationID", "pUniqueID"), of(invitationId, uniqueId), callback);
    }

    public Handler oTPGenerate_Mobile(String mobileNumber, String name, String emailId, String uniqueId, String deviceId, String appId, String pids, String invitationId, String moduleName, NetworkCallback<Object> callback) {
        return call("OTPGenerate_Mobile", O, of("pMobileNumber", "pName", "pEmailID", "pUniqueID", "pDeviceID", "pAppID", "pProfileIDs", "pInvitationID", "pModuleName"), of(mobileNumber, name, emailId, uniqueId, deviceId, appId, pids, invitationId, moduleName), callback);
    }

    public Handler oTPGenerate_MobileLite(String mobileNumber, String uniqueId, String deviceId, String appId, String pid, String moduleName, NetworkCallback<Object> callback) {
        return call("OTPGenerate_Mobile_Lite", O, of("pMobileNumber", "pUniqueID", "pDeviceID", "pAppID", "pProfileID", "pModuleName"), of(mobileNumber, uniqueId, deviceId, appId, pid, moduleName), callback);
    }

    public Handler updateAppUserMobileNumber(String uniqueId, String deviceId, String appId, String mobileNumber, String deviceType, String pids, String name, String emailId, String invitationId, NetworkCallback<Object> callback) {
        return call("UpdateAppUserMobileNumber", O, of("pUniqueID", "pDeviceID", "pAppID", "pMobileNumber", "pDeviceType", "pProfileIDs", "pName", "pEmailID", "pInvitationID"), of(uniqueId, deviceId, appId, mobileNumber, deviceType, pids, name, emailId, invitationId), callback);
    }

    public Handler insert_Update_SMSOptIn_IDs(String name, String mobileNumber, String moduleName, String pidStatusList, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("Insert_Update_SMSOptIn_IDs", O, of("pName", "pMobileNumber", "pModuleName", "pProfileIDs", "pDeviceID", "pUniqueID", "pAppID"), of(name, mobileNumber, moduleName, pidStatusList, deviceId, uniqueId, appId), callback);
    }

    public Handler validateMobileAppPin(String appName, String pin, NetworkCallback<Object> callback) {
        return call("ValidateMobileAppPin", O, of("pAppName", "pPin"), of(appName, pin), callback);
    }

    public Handler getBulletins(String pid, String tabletName, String tabletWidth, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        // syncNames() yields the nine shared names, matching the nine values in order; tabletWidth
        // is sent as pDeviceWidth.
        return call("GetBulletins", S, syncNames(), of(pid, tabletName, tabletWidth, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getUpdates(String pid, String tabletName, String tabletWidth, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetUpdates", S, syncNames(), of(pid, tabletName, tabletWidth, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getEvents(String pid, String tabletName, String tabletWidth, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetEvents", S, syncNames(), of(pid, tabletName, tabletWidth, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getCalendarEvents(String pid, String tabletName, String tabletWidth, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, String monthDate, NetworkCallback<Object> callback) {
        // syncNames("pMonthDate") yields ten names, so monthDate, the tenth value, lands in
        // pMonthDate.
        return call("GetCalendarEvents", S, syncNames("pMonthDate"), of(pid, tabletName, tabletWidth, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId, monthDate), callback);
    }

    public Handler getListViewEvents(String pid, String tabletName, String tabletWidth, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, String minDate, String maxDate, NetworkCallback<Object> callback) {
        // Two extras make eleven names: minDate pairs with pMinDate at index 9 and maxDate with
        // pMaxDate at index 10.
        return call("GetListViewEvents", S, syncNames("pMinDate", "pMaxDate"), of(pid, tabletName, tabletWidth, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId, minDate, maxDate), callback);
    }

    public Handler getEventsBySelectedMonth(String pid, String monthDate, NetworkCallback<Object> callback) {
        return call("GetEventsBySelectedMonth", S, of("pProfileID", "pMonthDate"), of(pid, monthDate), callback);
    }

    public Handler getSurveys(String pid, String deviceId, String deviceType, String appId, String uniqueId, NetworkCallback<Object> callback) {
        return call("GetAllSurveys", S, of("pProfileID", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID"), of(pid, deviceId, deviceType, appId, uniqueId), callback);
    }

    public Handler GetQuestion_Options(HashMap<String, String> params, NetworkCallback<Object> callback) {
        // Only these five keys are read from params; a key the map lacks gives null, which escape
        // writes as an empty element, and keys not listed here are not sent.
        return call("GetQuestion_Options", O, params, of("pSID", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID"), callback);
    }

    public Handler InsertSurveyAnswers(HashMap<String, String> params, NetworkCallback<Object> callback) {
        // Same map lookup as GetQuestion_Options with nine keys; pAnswerTexts and pOptionIDs are
        // sent as whatever single strings the caller put in the map.
        return call("InsertSurveyAnswers", O, params, of("pDeviceID", "pDeviceType", "pAnswerTexts", "pOptionIDs", "pQID", "pAppID", "pSurveyID", "pIsCompleted", "pUniqueID"), callback);
    }

    public Handler getPhotos(String pid, String lastSyncTime, String isFirstSync, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetPhotos", S, of("pProfileID", "pLastSyncTime", "pIsFirstSync", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(pid, lastSyncTime, isFirstSync, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getWebLinks(String pid, String lastSyncTime, String isFirstSync, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetWebLinks", S, of("pProfileID", "pLastSyncTime", "pIsFirstSync", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), of(pid, lastSyncTime, isFirstSync, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getSMediaLinks(String pid, String lastSyncTime, String isFirstSync, NetworkCallback<Object> callback) {
        // Takes only three parameters, with none of the device or app identifiers the other sync
        // calls send.
        return call("GetSMediaLinks", S, of("pProfileID", "pLastSyncTime", "pIsFirstSync"), of(pid, lastSyncTime, isFirstSync), callback);
    }

    public Handler getCustomModule(String userModuleId, String pid, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, String itemId, NetworkCallback<Object> callback) {
        // addOnNames("pItemID") gives nine names; userModuleId, the first value, pairs with
        // pUserModuleID and itemId, the last, with pItemID.
        return call("GetCustomModule", S, addOnNames("pItemID"), of(userModuleId, pid, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId, itemId), callback);
    }

    public Handler getNotifications(String deviceId, String pid, String appId, String uniqueId, String beforeDate, NetworkCallback<Object> callback) {
        // Kind O, so the notifications come back as the response SoapObject for the caller to
        // walk.
        return call("GetPushNotifications", O, of("pDeviceID", "pProfileID", "pAppID", "pUniqueID", "pBeforeDate"), of(deviceId, pid, appId, uniqueId, beforeDate), callback);
    }

    public Handler getPrivateCallbuttonAddons_Items(String userModuleId, String pid, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetPrivateCallbuttonAddons_Items", S, addOnNames(), of(userModuleId, pid, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getPublicCallbuttonAddons_Items(String userModuleId, String pid, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetPublicCallbuttonAddons_Items", S, addOnNames(), of(userModuleId, pid, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler getPSCAddons_Items(String userModuleId, String pid, String isFirstSync, String lastSyncTime, String deviceType, String deviceId, String uniqueId, String appId, NetworkCallback<Object> callback) {
        return call("GetPSCAddons_Items", S, addOnNames(), of(userModuleId, pid, isFirstSync, lastSyncTime, deviceType, deviceId, uniqueId, appId), callback);
    }

    public Handler isNewDataAvailableInQRConnectModule(String pid, String appId, String lastSyncDate, String userModuleId, String isFirstSync, NetworkCallback<Object> callback) {
        return call("IsNewDataAvailableInQRConnectModule", O, of("pProfileID", "pAppID", "pLastSyncTime", "pUserModuleID", "pIsFirstSync"), of(pid, appId, lastSyncDate, userModuleId, isFirstSync), callback);
    }

    public Handler insertPrivateCallAddons_CallHistory(String pid, String appId, String uniqueId, String deviceType, String latLong, String status, String customId, String userModuleId, String message, String imageName, String isCalling, String address, NetworkCallback<Object> callback) {
        return call("InsertPrivateCallAddons_CallHistory", O, of("pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pImageName", "pIsCalling", "pAddress"), of(pid, appId, uniqueId, deviceType, latLong, status, customId, userModuleId, message, imageName, isCalling, address), callback);
    }

    public Handler insertPublicCallAddons_CallHistory(String pid, String appId, String uniqueId, String deviceType, String latLong, String status, String customId, String userModuleId, String message, String photoBytes, String imageName, String contactName, String contactEmail, String contactPhone, String isCalling, String address, NetworkCallback<Object> callback) {
        // Sixteen names and sixteen values; here pContactEmailID comes before
        // pContactMobileNumber, matching contactEmail before contactPhone.
        return call("InsertPublicCallAddons_CallHistory", O, of("pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pPhotoBytes", "pImageName", "pContactName", "pContactEmailID", "pContactMobileNumber", "pIsCalling", "pAddress"), of(pid, appId, uniqueId, deviceType, latLong, status, customId, userModuleId, message, photoBytes, imageName, contactName, contactEmail, contactPhone, isCalling, address), callback);
    }

    public Handler insertPSCAddons_CallHistory(String pid, String appId, String uniqueId, String deviceType, String latLong, String status, String customId, String userModuleId, String message, String photoBytes, String imageName, String isCalling, String address, String isQRCodeScan, String contactName, String contactPhone, String contactEmail, String isApproximateDistance, NetworkCallback<Object> callback) {
        // Eighteen pairs; in this operation pContactMobileNumber comes before pContactEmailID, so
        // contactPhone is listed before contactEmail, the reverse of the public call-history
        // order.
        return call("InsertPSCAddons_CallHistory", O, of("pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pPhotoBytes", "pImageName", "pIsCalling", "pAddress", "pIsQRCodeScan", "pContactName", "pContactMobileNumber", "pContactEmailID", "pIsApproximateDistance"), of(pid, appId, uniqueId, deviceType, latLong, status, customId, userModuleId, message, photoBytes, imageName, isCalling, address, isQRCodeScan, contactName, contactPhone, contactEmail, isApproximateDistance), callback);
    }

    public Handler checkingDeviceBlockSenderMode(String pid, String uniqueId, String deviceId, String appId, String deviceType, NetworkCallback<Object> callback) {
        return call("CheckingDeviceBlockSenderMode", O, of("pProfileID", "pUniqueID", "pDeviceID", "pAppID", "pDeviceType"), of(pid, uniqueId, deviceId, appId, deviceType), callback);
    }

    public Handler getPrivateCallbuttonDetails_ByCustomID(String customId, String deviceType, String deviceId, String uniqueId, String appId, String latLong, String pid, String pushNotifyId, NetworkCallback<Object> callback) {
        return call("GetPrivateCallbuttonDetails_ByCustomID", S, of("pCustomID", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID", "pLatLong", "pProfileID", "pPushNotifyID"), of(customId, deviceType, deviceId, uniqueId, appId, latLong, pid, pushNotifyId), callback);
    }

    public Handler getPrivateSmartConnectDetails_ByCustomID(String customId, String deviceType, String deviceId, String uniqueId, String appId, String latLong, String pid, String pushNotifyId, String status, NetworkCallback<Object> callback) {
        return call("GetPrivateSmartConnectDetails_ByCustomID", S, of("pCustomID", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID", "pLatLong", "pProfileID", "pPushNotifyID", "pStatus"), of(customId, deviceType, deviceId, uniqueId, appId, latLong, pid, pushNotifyId, status), callback);
    }

    public Handler sendMail(String toEmail, String subject, String body, String userName, String mobileNumber, String emailId, String pid, String uid, String photoBytes, String sourceType, String latitude, String longitude, String address, String isAnonymous, String deviceId, String deviceType, String appId, String uniqueId, String status, NetworkCallback<Object> callback) {
        // Nineteen pairs; uid is sent as pUserID, and photoBytes goes in the body as a string like
        // every other value.
        return call("SendEmail", O, of("pToEmailID", "pSubject", "pBody", "pUserName", "pMobileNumber", "pEmailID", "pProfileID", "pUserID", "pPhotoBytes", "pSourceType", "pLatitude", "pLongitude", "pAddress", "pIsAnonymous", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID", "pStatus"), of(toEmail, subject, body, userName, mobileNumber, emailId, pid, uid, photoBytes, sourceType, latitude, longitude, address, isAnonymous, deviceId, deviceType, appId, uniqueId, status), callback);
    }

    public Handler updateDeviceDetails(String deviceId, String uniqueId, String pid, String appId, String deviceType, String appVersion, String deviceUniqueId, String osVersion, String phoneNumber, String deviceName, String model, String product, String cellularTechnology, String imei, String carrierNetwork, String simNetwork, NetworkCallback<Object> callback) {
        // Sixteen pairs; phoneNumber is sent as pMobileNumber and deviceUniqueId as
        // pDeviceUniqueID, apart from uniqueId in pUniqueID.
        return call("UpdateDeviceDetails", O, of("pDeviceID", "pUniqueID", "pProfileID", "pAppID", "pDeviceType", "pAppVersion", "pDeviceUniqueID", "pOSVersion", "pMobileNumber", "pDeviceName", "pModel", "pProduct", "pCellularTechnology", "pIMEI", "pCarrierNetwork", "pSimNetwork"), of(deviceId, uniqueId, pid, appId, deviceType, appVersion, deviceUniqueId, osVersion, phoneNumber, deviceName, model, product, cellularTechnology, imei, carrierNetwork, simNetwork), callback);
    }

    /**
     * Returns the varargs array itself, so names and values can be written inline; send loops over
     * the names, so a values array shorter than the names throws on the worker thread and reaches
     * the callback as a failure, while a longer one has its extra values ignored.
     */
    private static String[] of(String... items) {
        return items;
    }

    /** Names of the content sync operations (bulletins, updates, events), then any extra ones. */
    private static String[] syncNames(String... extra) {
        // The nine base names come first and any extras follow, so extra values must be passed
        // after appId.
        return join(of("pProfileID", "pTabletName", "pDeviceWidth", "pIsFirstSync", "pLastSyncTime", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), extra);
    }

    /** Names of the module item operations (add-ons, custom modules), then any extra ones. */
    private static String[] addOnNames(String... extra) {
        // Eight base names starting with pUserModuleID; with no extras the array holds just these
        // eight.
        return join(of("pUserModuleID", "pProfileID", "pIsFirstSync", "pLastSyncTime", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"), extra);
    }

    private static String[] join(String[] first, String[] second) {
        // Sized for both arrays; with an empty second array the result is a copy of the first.
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        // Second array starts at index first.length, right after the last base name.
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * Sends the values of the map in the order of the given keys.
     */
    private Handler call(String op, boolean kind, HashMap<String, String> params, String[] keys, NetworkCallback<Object> callback) {
        // Builds the values array in key order so the array-based call can pair them by index, as
        // the public methods do.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            values[i] = params.get(keys[i]);
        return call(op, kind, keys, values, callback);
    }

    /**
     * Makes the handler on the caller's thread, then sends the request on a worker thread and hands
     * the delivery of its result to the handler as described on the class.
     */
    private Handler call(final String op, final boolean kind, final String[] names, final String[] values, NetworkCallback<Object> callback) {
        // Made before the thread starts, so the same object can be returned at once while the
        // request is still running.
        final USPDhubHandler handler = new USPDhubHandler(callback);
        // The server is chosen when the call is made, and url is captured before the thread
        // starts, so switching the stage preference affects later calls, not ones already in
        // flight.
        final String url = mContext.getString(Preferences.getBoolean(Preferences.PrefType.IS_STAGE_SERVER_1, mContext)
                ? R.string.service_url_stage : R.string.service_url);
        // Used twice in send: as the default namespace of the operation element and as the prefix
        // of the SOAPAction header.
        final String namespace = mContext.getString(R.string.service_namespace);
        // Each request gets its own new thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what;
                Object result;
                try {
                    LogUtils.LOGV(TAG, op + " -> " + url);
                    result = send(url, namespace, op, kind, names, values);
                    what = Constants.SUCCESS;
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, op + ": " + e);
                    // A failure with a null or empty message becomes Constants.FAILURE_MESSAGE;
                    // for example a SOAP fault without a faultstring is thrown as Exception(null)
                    // and arrives as that text.
                    result = e.getMessage() == null || e.getMessage().equals("") ? Constants.FAILURE_MESSAGE : e.getMessage();
                    what = Constants.FAILURE;
                }
                // what and result are each assigned on two paths, so they are copied into final
                // locals the inner Runnable can capture.
                final int resultWhat = what;
                final Object resultObject = result;
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        // dispatchMessage handles the result message directly on the thread
                        // running this Runnable instead of queueing it again, so it runs the
                        // moment the posted Runnable does.
                        handler.dispatchMessage(handler.obtainMessage(resultWhat, resultObject));
                    }
                };
                // Sent before the post, so the message carrying the Runnable is queued ahead of
                // the Runnable itself and the handler sees it first.
                handler.obtainMessage(Constants.RUNABLE, delivery).sendToTarget();
                handler.post(delivery);
            }
        }).start();
        // Returned before the request finishes; results only ever arrive through the handler.
        return handler;
    }

    /**
     * Posts the envelope and reads the reply: the body SoapObject for kind O, the result text for
     * kind S. A SOAP fault throws with its fault string.
     */
    private static Object send(String url, String namespace, String op, boolean kind, String[] names, String[] values) throws Exception {
        // Only values go through escape; op and the element names are written as they are, so they
        // must already be valid XML names.
        StringBuilder envelope = new StringBuilder("<soap:Envelope xmlns:soap=\"" + SOAP_ENVELOPE + "\"><soap:Body><"
                + op + " xmlns=\"" + namespace + "\">");
        for (int i = 0; i < names.length; i++)
            envelope.append('<').append(names[i]).append('>').append(escape(values[i])).append("</").append(names[i]).append('>');
        envelope.append("</").append(op).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Element body;
        try {
            // The timeouts must be set before getOutputStream, which opens the connection.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The namespace string followed directly by the operation name, wrapped in double
            // quotes as SOAP 1.1 expects for this header.
            connection.setRequestProperty("SOAPAction", "\"" + namespace + op + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(envelope.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // A 500 is let through because SOAP 1.1 services send faults with that status; any
            // other non-200 code, such as 404, fails here with its code and message.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            // For a 500 the body, and with it the fault envelope, is read from the error stream,
            // since getInputStream throws for error statuses.
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness DOM leaves getLocalName null, so no lookup by local name
            // in child would match and the reply would look empty.
            factory.setNamespaceAware(true);
            // The document element is the Envelope; Body is found by local name alone, whatever
            // prefix the server uses.
            body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
            in.close();
        } finally {
            // Runs even when writing, reading or parsing throws; the exception then leaves send
            // and becomes a failure in call.
            connection.disconnect();
        }

        // The first element inside Body is either the operation's response element or a Fault;
        // whitespace text before it is skipped by child.
        Element response = body == null ? null : child(body, null);
        if (response == null)
            throw new IOException("No SOAP body in the reply to " + op);
        // A fault is recognised by local name only, so it is caught whichever prefix or namespace
        // the server puts on it.
        if (response.getLocalName().equals("Fault")) {
            Element faultString = child(response, "faultstring");
            // The fault string becomes the exception message, which call delivers as the failure
            // text.
            throw new Exception(faultString == null ? null : faultString.getTextContent());
        }
        if (kind == S) {
            // For kind S the first child of the response, such as GetBulletinsResult, gives the
            // result; getTextContent joins all text beneath it, and a response with no child
            // element yields "".
            Element result = child(response, null);
            return result == null ? "" : result.getTextContent();
        }
        // The top object takes the response element's own name, for example
        // GetButtonTypeByInvitationIDResponse; nested elements get anyType.
        return toSoap(response, response.getLocalName());
    }

    /**
     * The first child element with this local name, or the first child element for a null name.
     */
    private static Element child(Element parent, String name) {
        // Only element nodes can match; text, whitespace and comment nodes between elements are
        // passed over, and a name is compared with the local name, not the prefixed one.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getLocalName())))
                return (Element) node;
        }
        return null;
    }

    /**
     * Reads an element the way ksoap2 does: with child elements (or with no text) it is a
     * SoapObject whose properties are the children and whose attributes are the element's; a leaf
     * with text is a SoapPrimitive. Children get ksoap2's type name "anyType".
     */
    private static Object toSoap(Element element, String name) {
        // The SoapObject is built first so attributes and children can be added; it is returned
        // only when the element has children or no text.
        SoapObject object = new SoapObject(element.getNamespaceURI(), name);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            // xmlns declarations are dropped; other attributes are stored under their local name,
            // so a prefixed attribute loses its prefix.
            if (!XMLNS.equals(attribute.getNamespaceURI()))
                object.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        // Element children are converted recursively in document order; text and CDATA pieces are
        // joined, and other node types are ignored.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE)
                object.addProperty(node.getLocalName(), toSoap((Element) node, "anyType"));
            else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(node.getNodeValue());
        }
        // Examples: <Count>3</Count> becomes a SoapPrimitive with text 3, <Items/> an empty
        // SoapObject, and <Row><Id>1</Id></Row> a SoapObject whose property Id holds a primitive;
        // text mixed with child elements is dropped.
        if (object.getPropertyCount() == 0 && text.length() > 0)
            return new SoapPrimitive(element.getNamespaceURI(), name, text.toString());
        return object;
    }

    private static String escape(String value) {
        // A null value turns into an empty element rather than the text null.
        if (value == null)
            return "";
        // & is replaced first so the entities made by the later replacements are not escaped
        // again, for example < becomes &lt; and not &amp;lt;; apostrophes are left as they are,
        // which XML element text allows.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
