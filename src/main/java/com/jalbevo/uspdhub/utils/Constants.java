/*
 * Shared codes for result statuses, fetch and insert operations, date patterns, change markers,
 * share targets, setup stages, and permission and intent requests.
 */
package com.jalbevo.uspdhub.utils;

public final class Constants {

    /**
     * Query result codes are 1000 and 1001, separate from the SUCCESS/FAILURE pair at 1 and 2
     * below.
     */
    public static final int QUERY_SUCCESS = 1000;
    public static final int QUERY_FAILURE = 1001;

    public static final int RUNABLE = 3;
    public static final int PROGRESSDIALOG = 103;
    public static final int STATUS = 104;

    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    /**
     * Fixed user-facing text for a failed fetch.
     */
    public static final String FAILURE_MESSAGE = "UNABLE TO FETCH DATA; please try again later.";
    // USED FOR FETCH
    public static final int DELETE_SUBAPPS = 4000;
    public static final int FETCH_CATAGORY_BUSINESS = 2000;
    public static final int FETCH_BUSINESS_TOOLS = 2001;
    public static final int FETCH_ABOUTUS = 2002;
    public static final int FETCH_HOME = 2003;
    public static final int FETCH_BULLETINS = 2004;
    public static final int FETCH_BULLETIN_CATEGORY = 2005;
    public static final int FETCH_EVENTS = 2006;
    public static final int FETCH_UDATES = 2007;
    public static final int FETCH_SURVEYS = 2008;
    public static final int FETCH_PHOTOS = 2009;
    public static final int FETCH_SOCIALLINKS = 2010;
    public static final int FETCH_WEBLINKS = 2011;
    public static final int FETCH_WEBLINKS_CATEGORY = 2012;
    public static final int FETCH_DEFAULT_IMAGES = 2013;
    public static final int FETCH_CUSTOM_MODULE = 2014;
    public static final int FETCH_PUSH_BULLETIN = 2015;
    public static final int FETCH_PUSH_EVENT = 2016;
    public static final int FETCH_PUSH_UPDATE = 2017;
    public static final int FETCH_PUSH_CUSTOMMODULE = 2018;
    public static final int FETCH_HELP_CONTENT = 2019;
    public static final int FETCH_BANNER_ADS = 2020;
    public static final int FETCH_PIDS = 2021;
    public static final int FETCH_PRIVATE_CALL_BUTTON_ADDONS = 2022;
    public static final int FETCH_PUBLIC_CALL_BUTTON_ADDONS = 2023;
    public static final int FETCH_PARENT_PID = 2024;
    public static final int FETCH_PRIVATE_SMART_CONNECT_ITEMS = 2025;


    // USED FOR INSERT
    public static final int INSERT_BUSINESS_TOOLS = 3001;
    public static final int INSERT_ABOUTUS = 3002;
    public static final int INSERT_HOME = 3003;
    public static final int INSERT_BULLETINS = 3004;
    public static final int INSERT_BULLETINS_CATEGORY = 3005;
    public static final int INSERT_EVENTS = 3006;
    public static final int INSERT_UPDATES = 3007;
    public static final int INSERT_SURVEYS = 3008;
    public static final int INSERT_PHOTOS = 3009;
    public static final int INSERT_SOCIALLINKS = 3010;
    public static final int INSERT_WEBLINKS = 3011;
    public static final int INSERT_WEBLINKS_CATEGORY = 3012;
    public static final int INSERT_DEFAULTIMAGES = 3013;
    public static final int INSERT_SUBAPPS = 30015;
    public static final int INSERT_BUSINESSSS = 30014;
    public static final int INSERT_CUSTOM_MODULE = 30015;
    public static final int INSERT_HELP_CONTENT = 30016;
    public static final int INSERT_PRIVATE_CALL_BUTTON_ADDONS = 30017;
    public static final int INSERT_PUBLIC_CALL_BUTTON_ADDONS = 30018;
    public static final int INSERT_PRIVATE_SMART_CONNECT_iTEMS = 30019;

    public static final String EVENT_FRAGMRNT = "EVENT_FRAGMENT";
    public static final String SEARCH = "SearchHelp";
    public static final String HOME = "HomeHelp";

    /**
     * A 12-hour clock with an AM/PM marker (hh, aa); the survey pattern uses a 24-hour clock (HH)
     * and year-first order.
     */
    public static String DATE_TIME_FORMAT = "MM/dd/yyyy hh:mm:ss aa";
    public static String DATE_TIME_FORMAT_FOR_SURVEYS = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * The exact text matters for any string comparison: "delete" is lowercase, and UPDATE holds
     * "Updated", not "Update".
     */
    public static String MODIFY = "Modify";
    public static String DELETE = "delete";
    public static String NEW = "New";
    public static String UPDATE = "Updated";


    // SHARE TYPES
    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int EMAIL = 2;
    public static final int SMS = 3;
    public static final int GMAIL = 4;
    public static final int WHATSAPP = 5;
    public static final int HANGOUTS = 6;
    public static final String NITIFICATION_CACHE_PATH = "/PushNotifications/";

    // PUSH NOTIFICATIONS
    public static final String TAG_NOTIFICATION_SEPERATOR = "##ProfileSeparator##";

    /**
     * Setup stages held as 0, 1 and 2.
     */
    public static class PhoneNumnerSetupValue {
        public static final int NO_THANKS = 0;
        public static final int IN_VERFICATION_SCREEN = 1;
        public static final int SETUP_COMPLETTED = 2;
    }


    /**
     * Permission request codes 0 to 6, one per permission or combination, so a result handler can
     * tell which request returned.
     */
    public static class PermissionRequest {
        public static final int LOCATION = 0;
        public static final int PHONE_CALL = 1;
        public static final int WRITE_EXTERNAL_STORAGE = 2;
        public static final int PHONECALL_AND_LOCATION = 3;
        public static final int CAM = 4;
        public static final int CAMERA_AND_EXTERNAL_STORAGE = 5;
        public static final int CAMERA_AND_LOCATION = 6;
    }

    public static class IntentRequestCode {
        /**
         * Request code for barcode results, set at 300 so it differs from the permission codes 0
         * to 6.
         */
        public static final int BARCODE = 300;
    }

    public static final String ACTION_PLAY = "actiobn.item.shortcut";
}
