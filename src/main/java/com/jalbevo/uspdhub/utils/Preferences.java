package com.jalbevo.uspdhub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Collection;

/**
 * App settings in one SharedPreferences file. A PrefType is stored under its own name(), so a
 * server setting stored by its Name (DefaultImages) is read back through the constant of the
 * same name. Per-profile values use raw keys built from the profile id:
 * pid + tabId for the last server sync time of a tab, pid + tabId + "IsFirstSync" for the
 * first-sync flag, pid + tabKey + "Count" for the new-item badge count and pid + "CannedMsg" for
 * the contact tip text.
 */
public class Preferences {

    /**
     * Every setting lives in this file; renaming it makes all stored values read as unset.
     */
    private static final String PREFS_NAME = "USPDhubPreferences";
    private static final String FIRST_SYNC_SUFFIX = "IsFirstSync";
    private static final String COUNT_SUFFIX = "Count";
    private static final String CANNED_MSG_SUFFIX = "CannedMsg";
    private static final String SLIDE_DOWN_KEY = "IS_SLIDE_DOWN";

    /**
     * Every setting the app reads or writes by constant. Mixed-case names match the Name of the
     * server settings they hold, so they must not be renamed.
     */
    public enum PrefType {
        // device, registration and phone-number verification
        DEVICE_ID, DEVICE_DENSITY, TABLET_WIDTH, IS_STAGE_SERVER_1, IS_APP_DEVICE_DETAILS_INSERTED,
        NAME, NUMBER, EMIAL, OTP, OTP_RECEIVED_TIME, PHONE_NUMBER_SCREEN_SETUP_VALUE,
        IS_SHOW_PHONENUMBER_SCREEN, MobileScreenHeader, MobileScreenTerm_Cond, MSVPAGE_HEADER,
        MSVPAGE_DESCRIPTION, MYPROFILE_NAME, MYPROFILE_EMAIL, MYPROFILE_PHONENUMBER,
        // invitations and private modules
        INVITATION_ID, INVITATION_STATUS, INVITATION_PHONE_NUMBER, INVITATION_BUSINESS_ID,
        INVITATION_BUSINESS_ID_OTP_VERIFIED, PRIVATE_MODULE_REGISTER_MESSAGE,
        IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG, IsShowPrivateModuleShareIcon,
        // SMS opt-in
        SMS_OPT_IN_NAME, SMS_OPT_IN_NUMBER, SMS_OPT_IN_PIDs, SMS_OPT_IN_PIDs_AND_STATUS, SMS_OTP,
        SMS_OTP_RECEIVED_TIME, SMS_OTP_IS_VERIFICATION, SMSOptTextBtn, MessagingOptTextBtn,
        // push notifications
        PUSH_NOTIFICATIONS_ON_OFF, INERNAL_NOTIFICATION_ON_OFF, SOUND, VIRATE, QUITE_TIME,
        QUITE_START_TIME, QUITE_END_TIME, TestPushConfirmMSG, TestPushNotifyBtn,
        NewContentNotificationMsg, NewContentToastMsg,
        // data sync
        IS_FIRST_SYNC_ROCKLINPD, IS_SYNC_IN_HOME, IsDataSynOnAppLaunch, LAST_DATA_SYNC_TIME,
        USER_SYNC_TIME, UPDATED_CONTENT_PROFILEIDS, IS_NEW_ITEM_FOUND, DataSyncTime,
        DataSyncTimeInterval, DefaultSyncTime, DefaultSyncTimeInterval, DATA_SYNCE_TIME_AT_MILLIS,
        DATA_SYNE_SELECTED_ITEM_POS, IS_SYNC_FIRST_TIME_IDENTIFICATION_2, VERSTIONCODE_7,
        UPDATE_BUSINESS_DETAILS_2,
        // app state and screens
        LAST_SELECTED_BUSINESS_PID, PASSCODE, IS_PASSCODE_ON_OFF, IS_RATED, IsAppReview, AppStoreUrl,
        DATE_TO_SHOW, IS_ListView, IsContentFullScreenView, IsContentModifyShow, IS_BANNER_SHOW,
        IsShowSubAppsSearchBar, INTRO_SCREEN_FIRST_LANCH_VIDEO, IntroContent, IntroTitle, IntroVideo,
        HELP_SHOW_FIRAT_TIME_HOME, HELP_SHOW_FIRAT_TIME_SEARCH, HELP_CONTENT_DONT_SHOW_HOME,
        HELP_CONTENT_DONT_SHOW_SEARCH, CloseMessageDisplayMaxTime, DataMonthsInterval,
        DefaultMonthInterval,
        // server messages
        AgencyExistMsg, QrCodeInvalidMsg, DeviceBlockedMSG, PreDefinedMsg, SpecialCharValidationMsg,
        OnlineMessage,
        // colours and images
        TITLE_BAR_COLOR, FOOTER_COLOR, APP_BG_COLOR, BulletLineImg, BulletPointImg, Calendar,
        CallButtonImg, Checkbox, ContactButtonImg, ContinueButton, GOBUTTONIMG, LeftButton,
        ListViewImg, Middle, OffImg, OnImg, RadioButtonImg, RightArroImg, RightButton, SEARCHTITLE,
        Search_BG, ShareButtonImg, Slider, SUBAPP_ADD, SUBAPP_DELETE, SurveyCompleted, SurveyNew,
        SurveyProgress, Triangle
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- writes

    /**
     * A null value removes the setting, so it reads back as "".
     */
    public static void add(PrefType type, String value, Context context) {
        add(type.name(), value, context);
    }

    public static void add(PrefType type, boolean value, Context context) {
        add(type.name(), value, context);
    }

    public static void add(PrefType type, int value, Context context) {
        // commit() writes before returning, so the value is stored once the call ends. The cost is
        // a blocking write on the calling thread.
        prefs(context).edit().putInt(type.name(), value).commit();
    }

    public static void add(PrefType type, long value, Context context) {
        prefs(context).edit().putLong(type.name(), value).commit();
    }

    /**
     * Raw key, e.g. pid + "CannedMsg" or the Name of a server setting. A null value removes it.
     */
    public static void add(String key, String value, Context context) {
        if (value == null) {
            prefs(context).edit().remove(key).commit();
        } else {
            prefs(context).edit().putString(key, value).commit();
        }
    }

    public static void add(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Stores the last server sync time of one tab of one profile (key profileId + tabId).
     */
    public static void add(String profileId, String tabId, String syncTime, Context context) {
        // The key is profileId and tabId joined with no separator. clearProfile has to allow for
        // one profile id being a prefix of another.
        add(profileId + tabId, syncTime, context);
    }

    public static void addIsFirstSyncProfile(String profileId, String tabId, String value, Context context) {
        add(profileId + tabId + FIRST_SYNC_SUFFIX, value, context);
    }

    /**
     * Sets the new-item badge count of a profile tab.
     */
    public static void addTabCount(String profileId, String tabId, int count, Context context) {
        // Must use the same key form as getNewlyAddedCount, or the badge reads 0.
        prefs(context).edit().putInt(profileId + tabId + COUNT_SUFFIX, count).commit();
    }

    /**
     * Sets the pending push notification count, shown as the NotificationsTab badge.
     */
    public static void addNotificationTabCount(String profileId, String tabId, int count, Context context) {
        // Uses the same key as addTabCount, so a tab's notification count and its new-item count
        // are one value.
        addTabCount(profileId, tabId, count, context);
    }

    public static void clearBadgeCount(Context context, String profileId, String tabKey) {
        addTabCount(profileId, tabKey, 0, context);
    }

    /**
     * Setter kept under its old name; stores the slide-down flag.
     */
    public static void isSlideDownValue(boolean value, Context context) {
        add(SLIDE_DOWN_KEY, value, context);
    }

    // ---------------------------------------------------------------- reads

    /**
     * Never null: "" when unset.
     */
    public static String getString(PrefType type, Context context) {
        return getString(type.name(), context);
    }

    private static String getString(String key, Context context) {
        try {
            // A key holding a different type, such as a boolean, throws ClassCastException and
            // reads as "".
            String value = prefs(context).getString(key, "");
            return value == null ? "" : value;
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static String getUniversalSyncTime(PrefType type, Context context) {
        return getString(type, context);
    }

    public static String getDeviceID(Context context) {
        return getString(PrefType.DEVICE_ID, context);
    }

    /**
     * Last server sync time of a profile tab; "" when the tab was never synced.
     */
    public static String getProfileLastSyncTime(String profileId, String tabId, Context context) {
        return getString(profileId + tabId, context);
    }

    /**
     * "true" until the tab of that profile has been synced once.
     */
    public static String getIsFirstSyncProfile(String profileId, String tabId, Context context) {
        String value = getString(profileId + tabId + FIRST_SYNC_SUFFIX, context);
        // Both an unset key and a stored "" read as "true".
        return value.equals("") ? "true" : value;
    }

    public static String getCannedMessage(Context context, String profileId) {
        return getString(profileId + CANNED_MSG_SUFFIX, context);
    }

    public static boolean getBoolean(PrefType type, Context context) {
        return getBoolean(type.name(), false, context);
    }

    public static boolean getBoolean(String key, Context context) {
        return getBoolean(key, false, context);
    }

    /**
     * Unset, or stored with a different type, reads as true.
     */
    public static boolean getBooleanDefultTrue(PrefType type, Context context) {
        return getBoolean(type.name(), true, context);
    }

    private static boolean getBoolean(String key, boolean defaultValue, Context context) {
        try {
            return prefs(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static boolean isShowPrivateModuleShareIcon(Context context) {
        return getBoolean(PrefType.IsShowPrivateModuleShareIcon, context);
    }

    public static boolean isShowSubAppsSearchBar(Context context) {
        return getBoolean(PrefType.IsShowSubAppsSearchBar, context);
    }

    /**
     * A colour stored by add(type, int); white for the app background and dark grey for the bars
     * until the server colours arrive.
     */
    public static int getColor(PrefType type, Context context) {
        // Colours must be stored with add(type, int). A value stored under another type makes
        // getInt throw, and the default colour is used instead.
        return getInt(type.name(), type == PrefType.APP_BG_COLOR ? Color.WHITE : Color.DKGRAY, context);
    }

    public static int getInt(PrefType type, Context context) {
        return getInt(type.name(), 0, context);
    }

    /**
     * -1 tells "never stored" apart from a stored 0.
     */
    public static int getIntDefaultMinus(PrefType type, Context context) {
        return getInt(type.name(), -1, context);
    }

    private static int getInt(String key, int defaultValue, Context context) {
        try {
            return prefs(context).getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static long getLong(PrefType type, Context context) {
        try {
            // A value stored with add(type, int) is an Integer. Reading it here throws
            // ClassCastException and gives 0.
            return prefs(context).getLong(type.name(), 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    /**
     * New-item badge count of a profile tab (tool ID, UserModuleID or the prefixed add-on key).
     */
    public static int getNewlyAddedCount(Context context, String profileId, String tabKey) {
        return getInt(profileId + tabKey + COUNT_SUFFIX, 0, context);
    }

    public static boolean hasKey(PrefType type, Context context) {
        // True whatever type the stored value has, even when the typed getters fall back to their
        // defaults.
        return prefs(context).contains(type.name());
    }

    // ---------------------------------------------------------------- removal

    /**
     * Removes the per-profile values of profileId: every key that starts with it (sync times,
     * first-sync flags, badge counts, canned message), except PrefType names and keys that belong
     * to one of otherProfileIds that is longer and starts with profileId.
     */
    public static void clearProfile(Context context, String profileId, Collection<String> otherProfileIds) {
        // Every key starts with "", so an empty id would remove every per-profile key.
        if (profileId == null || profileId.length() == 0) {
            return;
        }
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        // getAll() is read once, and removals are only queued in the editor, so the loop is not
        // disturbed. Everything is applied in a single commit.
        for (String key : preferences.getAll().keySet()) {
            // Protects settings whose names begin with the id. For example, an id of "IS" cannot
            // remove IS_RATED.
            if (key == null || !key.startsWith(profileId) || isPrefType(key)) {
                continue;
            }
            boolean otherProfile = false;
            for (String other : otherProfileIds) {
                // Clearing "12" while "123" exists removes "12SurveysTab" but keeps
                // "123SurveysTab".
                if (other != null && other.length() > profileId.length() && other.startsWith(profileId)
                        && key.startsWith(other)) {
                    otherProfile = true;
                    break;
                }
            }
            if (!otherProfile) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    private static boolean isPrefType(String key) {
        for (PrefType type : PrefType.values()) {
            if (type.name().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every stored value, at once and synchronously.
     */
    public static void clearAll(Context context) {
        prefs(context).edit().clear().commit();
    }
}
