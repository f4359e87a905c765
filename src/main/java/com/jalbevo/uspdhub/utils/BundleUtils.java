/*
 * String key constants, grouped by the features their names refer to. A value written under one
 * constant can only be read back with the same constant, since each holds a distinct full string.
 */
package com.jalbevo.uspdhub.utils;

public class BundleUtils {

    /**
     * Most keys carry the package-style prefix so they stay distinct; changing a value makes
     * anything stored under the old string unreachable through the new one.
     */
    public static String KEY_COMPANY = "com.jalbevo.uspdhub.company";
    public static String KEY_TOOLS_TITLE = "com.jalbevo.uspdhub.toolstitle";
    public static String KEY_TOOLS_IMG_URL = "com.jalbevo.uspdhub.toolsimageurl";
    public static String KEY_TOOLS_SOURCETYPE = "com.jalbevo.uspdhub.sourcetype";
    public static String KEY_TOOLS_EMPTYMESSAGE = "com.jalbevo.uspdhub.emptymsg";
    public static String KEY_TOOLS_DISPAY_ORDER_TYPE = "com.jalbevo.uspdhub.display.order.type";
    public static String KEY_TOOLS_TOOLID = "com.jalbevo.uspdhub.tabId";
    public static String KEY_TOOLS_IS_PRIVATE_MODULE = "com.jalbevo.uspdhub.is.private.module";
    public static String KEY_TOOLS_IS_PRIVATE_CALL_BUTTON = "com.jalbevo.uspdhub.privatecallbuttonaddons";

    public static String KEY_DETAILS_ITEM_TITLE = "com.jalbevo.uspdhub.detailsitemtitle";
    public static String KEY_DETAILS_DESCRIPTION = "com.jalbevo.uspdhub.description";
    public static String KEY_DETAILS_SHARELINK = "com.jalbevo.uspdhub.sharelink";
    public static String KEY_DETAILS_BULLETIN_ISCONTACTUS = "com.jalbevo.uspdhub.bulletinisconatatcuus";
    public static String KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER = "com.jalbevo.uspdhub.isalternativenumber";
    /**
     * These event date keys differ from KEY_TOOLS_START_DATE and KEY_TOOLS_END_DATE only by the
     * "details" segment, so the two pairs do not collide.
     */
    public static String KEY_DETAILS_EVENT_START_DATE = "com.jalbevo.uspdhub.details.startdate";
    public static String KEY_DETAILS_EVENT_END_DATE = "com.jalbevo.uspdhub.details.enddate";
    public static String KEY_FROM_URL_SCHEME_ACTIVITY = "com.jalbevo.uspdhub.from.urlscheme";
    public static String KEY_DO_URL_SCHEME = "com.jalbevo.uspdhub.do.url.scheme";
    public static String KEY_HTML_CONTENT = "com.jalbevo.uspdhub.htmlcontent";

    public static String KEY_TOOLS_START_DATE = "com.jalbevo.uspdhub.startdate";
    public static String KEY_TOOLS_END_DATE = "com.jalbevo.uspdhub.enddate";

    public static String KEY_FROM_PUSH_NOTIFICATIONS = "com.jalbevo.uspdhub.pushnotifications";
    public static String KEY_PUSH_NOTIFICATIONS_PROFILEID = "com.jalbevo.uspdhub.pushnotifications.profileid";
    /**
     * These push key names start with a lowercase k, but their values follow the same prefix
     * scheme as the rest.
     */
    public static String kEY_PUSH_NOTIFICATIONS_MESSAGE = "com.jalbevo.uspdhub.pushnotifications.message";
    public static String kEY_PUSH_IS_SYSTEM = "com.jalbevo.uspdhub.pushnotifications.system";
    public static String kEY_PUSH_NOTIFICATIONS_ID = "com.jalbevo.uspdhub.pushnotifications.id";
    public static String kEY_PUSH_QUOTE_TITLE = "com.jalbevo.uspdhub.quotetitle";
    public static String kEY_PUSH_PLAY_SOUND = "com.jalbevo.uspdhub.playsound";
    public static String KEY_PUSH_FOREGROUND = "com.jalbevo.uspdhub.foreground.push";
    public static String KEY_SYNC_COMPLETE = "com.jalbevo.uspdhub.sync.completed";

    public static String KEY_PHONE_MODULE_TERMSANDCONS = "com.jalbevo.uspdhub.phone.termsandconds";

    public static String KEY_HTML_DATA = "com.jalbevo.uspdhub.html.data";

    public static String KEY_IS_FROM_OTP_SCREEN = "com.jalbevo.uspdhub.from.optscreen";
    /**
     * Unlike most keys, this one and the two video keys have no package-style prefix.
     */
    public static String KEY_SUBAPP_PID = "subapp.pid";

    /**
     * These two keys use a different prefix from the rest, so they cannot clash with the uspdhub
     * keys either.
     */
    public static String KEY_PASSCODE_STATUS = "com.logictreeit.hubalerts.passcode.status";
    public static String KEY_PASSCODE_FORGOT_PID = "com.logictreeit.hubalerts.passcode.pid";

    public static String KEY_SCAN_RESULT = "com.jalbevo.logictreeit.qrcode.scan.result";

    public static String KEY_SHOW_SEARCH_ALERT = "com.jalbevo.logictreeit.isshowsearchalert";
    public static String KEY_SYNC_FROM_HOME = "com.jalbevo.logictreeit.sync.home";
    /**
     * Only the two video keys are declared final; the other keys are plain static fields.
     */
    public static final String KEY_VIDEO_URL = "video.url";
    public static final String KEY_VIDEO_TYPE = "video.type";
}
