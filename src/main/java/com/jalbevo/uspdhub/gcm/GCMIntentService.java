/*
 * Receives Google Cloud Messaging callbacks and turns incoming pushes into dialogs or status-bar
 * notifications. onMessage reads the "PushNotificationType" extra and branches three ways. System
 * pushes go to showNotification. Silent pushes start SchedulingService and store an optional toast
 * text. All other pushes must pass a local profile check and the push on/off preference, then
 * either open NotificationDialog while HomeActivity reports the app in the foreground, or post a
 * notification through generateNotification. Both notification builders ask isInTimeIntervel
 * whether the clock is inside the stored quiet hours, and add sound, vibration and lights only
 * outside that window.
 */
package com.jalbevo.uspdhub.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.NotificationDialog;
import com.jalbevo.uspdhub.SlapshScreenActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Notification;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
    public final static String inputFormat = "hh:mm a";
    /**
     * Assigned and read only inside onRegistered, so it holds nothing before the first
     * registration callback.
     */
    private SharedPreferences mPreferences;

    public GCMIntentService() {
        // GCMBaseIntentService takes the sender ids whose messages this service accepts.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The GCM library calls this once a registration id is issued; the id is saved locally
        // under DEVICE_ID before it is sent to the app server.
        Preferences.add(Preferences.PrefType.DEVICE_ID, registrationId, context);

        ServerUtilities.register(context, registrationId);

        mPreferences = getSharedPreferences("launchPreff", 0);
        // "firstTime1" defaults to true, so the first registration flips it to false and later
        // registrations leave it unchanged; commit writes the change synchronously.
        boolean firstTime = mPreferences.getBoolean("firstTime1",true);
        if (firstTime) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("firstTime1", false);
            editor.commit();

        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        GCMUtils.displayMessage(context, getString(R.string.gcm_unregistered));
        // The server is told about the unregistration only while GCMRegistrar still marks this
        // device as registered there; otherwise the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Each value starts as an empty string, so branches that don't fill it in still compare
        // and concatenate without nulls.
        String profileId = "";
        String pushType = "";
        String message="";
        String quotesTitle="";
        String id="";
        String pushNotificationType="";

        if (intent.getExtras().containsKey("PushNotificationType"))
        {

            pushNotificationType=intent.getExtras().getString("PushNotificationType");

        }

        // Calling equalsIgnoreCase on the literal keeps this null-safe, and it matches any casing
        // such as "SystemPush".
        if ("systempush".equalsIgnoreCase(pushNotificationType)) {
            message=intent.getStringExtra("message");
            quotesTitle=intent.getStringExtra("QuotesTitle");
            showNotification(context, message,quotesTitle);
        }
        else if ("silentpush".equalsIgnoreCase(pushNotificationType)){
            // A silent push shows nothing itself; it starts SchedulingService, and a non-null
            // message is stored as NewContentToastMsg for later display.
            Intent service = new Intent(context, SchedulingService.class);
            startService(service);
            String msg = intent.getStringExtra("message");
            if(msg != null){
                Preferences.add(Preferences.PrefType.NewContentToastMsg, msg, context);
            }

        }else{
            // Both "ProfileID" and "profileid" are accepted; if both are present, the lowercase
            // key wins because it is read second.
            message = intent.getStringExtra("message");
            if(intent.getExtras().containsKey("ProfileID"))
                profileId = intent.getStringExtra("ProfileID");
            if(intent.getExtras().containsKey("profileid"))
                profileId = intent.getStringExtra("profileid");

            if(intent.getExtras().containsKey("PushType"))
                pushType = intent.getStringExtra("PushType");
            if(intent.getExtras().containsKey("PushTypeID")){
                id = intent.getStringExtra("PushTypeID");
            }else{
                id = intent.getExtras().getString("PushTypeID");
            }

            if (message != null && profileId != null) {
                // Only the text before the first separator is kept and passed through
                // Utils.getHtmlText, e.g. "Hello##ProfileSeparator##17" becomes "Hello".
                if (message.contains("##ProfileSeparator##")) {
                    String substr = "##ProfileSeparator##";
                    String before = message.substring(0, message.indexOf(substr));
                    message = Utils.getHtmlText(before);
                }
                // The push is dropped silently unless the trimmed profile id exists in the local
                // database and the user has push notifications switched on.
                if(isProfileExist(context,profileId) && Preferences.getBoolean(Preferences.PrefType.PUSH_NOTIFICATIONS_ON_OFF,context)){
                    // A static flag on HomeActivity picks the path: a dialog over the running app,
                    // or a status-bar notification otherwise.
                    if(HomeActivity.isAppInForeground){

                        try {
                            Intent newIntent0 = new Intent(context.getApplicationContext(), NotificationDialog.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            newIntent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            newIntent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent0.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE, message);
                            newIntent0.putExtra(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID, profileId);

                            // Only the four add-on push types carry an id, encoded as id + "##" +
                            // pushType, e.g. "42##PrivateCallAddOns"; every other type gets an
                            // empty string.
                            if("PrivateCallAddOnsTab".equalsIgnoreCase(pushType) || "PrivateCallAddOns".equalsIgnoreCase(pushType) ||
                                    "PrivateSmartConnectAddOnsTab".equalsIgnoreCase(pushType)||"PrivateSmartConnectAddOns".equalsIgnoreCase(pushType)){
                                newIntent0.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, id+"##"+pushType);
                            }else{
                                newIntent0.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, "");
                            }
                            context.getApplicationContext().startActivity(newIntent0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        generateNotification(context, message, profileId, id,pushType);
                    }
                }
            }
        }
    }



    /**
     * Writes a Notification record into a per-profile folder under PushNotifications, using
     * external cache while external storage is mounted and internal cache otherwise.
     */
    private void saveCache(String message, String profileId, String date, String id,String pushType,String tabName,Context context) {

        String cacheDir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = getExternalCacheDir().getAbsolutePath() + "/PushNotifications/";
        } else {
            cacheDir = getCacheDir().getAbsolutePath() + "/PushNotifications/";
        }
        File parent_Folder = new File(cacheDir);
        if (!parent_Folder.exists()) {
            // mkdir creates only one level, so the PushNotifications folder must exist before the
            // profile subfolder is created below.
            parent_Folder.mkdir();
        }
        String sub_Cachedir = parent_Folder.getAbsolutePath();
        File child_Folder = new File(sub_Cachedir + "/" + profileId + "/");
        if (!child_Folder.exists()) {
            child_Folder.mkdir();
        }
        Notification push_Notification = new Notification();
        push_Notification.setMessage(message);
        push_Notification.setSentDate(date);
        push_Notification.setPushNotifyID(id);
        push_Notification.setPushType(pushType);
        push_Notification.setTabName(tabName);
        push_Notification.saveObject(push_Notification,child_Folder,context);

    }


    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The GCM server reports how many pending messages it discarded, and that count is
        // formatted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        GCMUtils.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        GCMUtils.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        GCMUtils.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class's return value decides whether the GCM library retries after this
        // recoverable error.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message, String profileId,String id, String pushType) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();
        // Tapping opens HomeActivity in a fresh task (CLEAR_TASK), with extras marking the push
        // origin and its profile id.
        Intent resultIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS, true);
        resultIntent.putExtra(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID, profileId);
        if("PrivateCallAddOnsTab".equalsIgnoreCase(pushType) || "PrivateCallAddOns".equalsIgnoreCase(pushType)||
                "PrivateSmartConnectAddOnsTab".equalsIgnoreCase(pushType)||"PrivateSmartConnectAddOns".equalsIgnoreCase(pushType)){
            resultIntent.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, id+"##"+pushType);
        }else{
            resultIntent.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, "");
        }

        // The back stack holds the manifest parents of SlapshScreenActivity followed by the result
        // intent; with request code 0 and FLAG_UPDATE_CURRENT, a new notification's extras replace
        // those held by earlier pending intents from this builder.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SlapshScreenActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // BigTextStyle lets a long message expand in the shade, while setContentText gives the
        // collapsed single-line view.
        android.app.Notification mNotification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(context.getResources().
                        getString(R.string.app_name)).setSmallIcon(icon).setContentIntent(resultPendingIntent)
                .setWhen(when)
                .setContentText(message)).bigText(message)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Inside quiet hours the notification is silent; outside them sound and vibration each
        // follow their own preference, and lights are always added.
        if (!isInTimeIntervel(context)) {
            if (Preferences.getBoolean(Preferences.PrefType.SOUND, context)) {
                mNotification.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Preferences.getBoolean(Preferences.PrefType.VIRATE, context)) {
                mNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            }
            mNotification.defaults |= android.app.Notification.DEFAULT_LIGHTS;

        }

        // Auto-cancel removes the notification once the user taps it.
        mNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // The random id in 0–99 usually keeps notifications separate; two pushes that draw the
        // same id replace one another.
        mNotificationManager.notify(new Random().nextInt(100), mNotification);
    }

    /**
     * Returns true only when both quiet-hour preferences are non-empty and the current time falls
     * strictly between them; every other case, including any exception, returns false.
     */
    private static boolean isInTimeIntervel(Context context) {

        boolean inTimeInterval = false;
        try {
            String compareStringOne = Preferences.getString(Preferences.PrefType.QUITE_START_TIME, context);
            String compareStringTwo = Preferences.getString(Preferences.PrefType.QUITE_END_TIME, context);
            LogUtils.LOGV("compareStringOne", compareStringOne + "");
            LogUtils.LOGV("compareStringTwo", compareStringTwo + "");
            if (!compareStringOne.equalsIgnoreCase("")
                    && !compareStringTwo.equalsIgnoreCase("")) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int am_pm = calendar.get(Calendar.AM_PM);

                LogUtils.LOGV("hour", hour + "");
                LogUtils.LOGV("minute", minute + "");
                LogUtils.LOGV("am_pm", am_pm + "");

                String timeSet = "";
                // Converts the 24-hour clock into the 12-hour form the preferences use: 0 becomes
                // 12 AM, 12 stays 12 PM, and 13–23 become 1–11 PM, so 14:05 yields "02:05 PM".
                if (hour > 12) {
                    hour -= 12;
                    timeSet = "PM";
                } else if (hour == 0) {
                    hour += 12;
                    timeSet = "AM";
                } else if (hour == 12)
                    timeSet = "PM";
                else
                    timeSet = "AM";


                String min = "";
                if (minute < 10)
                    min = "0" + minute;
                else
                    min = String.valueOf(minute);

                String str_hours = "";
                if (hour < 10)
                    str_hours = "0" + hour;
                else
                    str_hours += hour;
                String aTime = str_hours + ":" + min + " " + timeSet;
                LogUtils.LOGV("aTime", aTime + "");
                // All three strings are parsed with the same "hh:mm a" pattern, so their date
                // fields default alike and they compare by time of day alone.
                Date date = parseDate(aTime);
                Date dateCompareOne = parseDate(compareStringOne);
                Date dateCompareTwo = parseDate(compareStringTwo);

                boolean inRange;
                // When start is later than end, the window wraps midnight: for 10:00 PM–06:00 AM,
                // both 11:30 PM and 02:00 AM count, while 12:00 PM does not; the exact start and
                // end minutes are never inside.
                if (dateCompareOne.after(dateCompareTwo)) {
                    // quiet period runs past midnight
                    inRange = dateCompareOne.before(date) || dateCompareTwo.after(date);
                } else {
                    // For a same-day window such as 01:00 PM–03:00 PM, both bounds must hold, so
                    // 02:00 PM is inside.
                    inRange = dateCompareOne.before(date) && dateCompareTwo.after(date);
                }

                if (inRange) {
                    inTimeInterval = true;
                    LogUtils.LOGV("true", "true");
                } else {
                    LogUtils.LOGV("hour", "false");
                    inTimeInterval = false;
                }
            }
        } catch (Exception e) {
            // A failure here leaves inTimeInterval false, so alerts still sound rather than being
            // muted.
            e.printStackTrace();
        }
        return inTimeInterval;
    }

    private static Date parseDate(String date) {

        // Locale.US makes the "AM"/"PM" markers parse regardless of the device language.
        final String inputFormat = "hh:mm a";
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat,
                Locale.US);
        try {
            return inputParser.parse(date);
        } catch (ParseException e) {
            // An unparseable string becomes the epoch, which then takes part in the range
            // comparison like any other time.
            return new Date(0);
        }
    }

    private static void showNotification(Context context, String message,String quoteTitle) {
        // A system push in the foreground first broadcasts closeTestPushDialog=true on a custom
        // action, then opens NotificationDialog with the system, sound, title and message extras.
        if(isAppInForeGround(context)) {

            Intent intent_new_fav = new Intent("custom.intent.action.defult");

            intent_new_fav.putExtra("closeTestPushDialog", true);
            context.sendBroadcast(intent_new_fav);

            Intent newIntent0 = new Intent(context.getApplicationContext(), NotificationDialog.class);
            newIntent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent0.putExtra(BundleUtils.kEY_PUSH_IS_SYSTEM, true);
            newIntent0.putExtra(BundleUtils.kEY_PUSH_PLAY_SOUND, true);
            newIntent0.putExtra(BundleUtils.kEY_PUSH_QUOTE_TITLE, quoteTitle);
            newIntent0.putExtra(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS, true);
            newIntent0.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE, message);

            context.getApplicationContext().startActivity(newIntent0);

        }else {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();
        // In the background, tapping the notification opens SlapshScreenActivity with the same
        // extras; quiet-hour gating and random ids work as in generateNotification.
        Intent resultIntent = new Intent(context.getApplicationContext(), SlapshScreenActivity.class);
        resultIntent.putExtra(BundleUtils.kEY_PUSH_IS_SYSTEM, true);
        resultIntent.putExtra(BundleUtils.kEY_PUSH_QUOTE_TITLE, quoteTitle);
        resultIntent.putExtra(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS, true);
        resultIntent.putExtra(BundleUtils.kEY_PUSH_NOTIFICATIONS_MESSAGE,message);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SlapshScreenActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        android.app.Notification mNotification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(context.getResources().
                        getString(R.string.app_name)).setSmallIcon(icon).setContentIntent(resultPendingIntent)
                .setWhen(when)
                .setContentText(message)).bigText(message)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (!isInTimeIntervel(context)) {
            if (Preferences.getBoolean(Preferences.PrefType.SOUND, context)) {
                mNotification.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Preferences.getBoolean(Preferences.PrefType.VIRATE, context)) {
                mNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
            }
            mNotification.defaults |= android.app.Notification.DEFAULT_LIGHTS;

        }
        mNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(new Random().nextInt(100), mNotification);
    }

    }

    private void showSilentPushNotification(String message, Context context) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();

        Intent stopIntent = new Intent(context.getApplicationContext(),
                SlapshScreenActivity.class);
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SlapshScreenActivity.class), 0);

        // The message goes through Utils.getHtmlText for both the collapsed and the expanded text.
        android.app.Notification mNotification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(context.getApplicationContext())
                .setContentTitle(context.getResources().
                        getString(R.string.app_name)).setSmallIcon(icon).setContentIntent(contentIntent)
                .setWhen(when)
                .setContentText(Utils.getHtmlText(message))).bigText(Utils.getHtmlText(message))
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is posted only if isNotificationVisible returns false; the fixed id 101
        // makes a repost replace the earlier one instead of stacking.
        if (!isNotificationVisible(context, 101)) {
            if (!isInTimeIntervel(context)) {
                if (Preferences.getBoolean(Preferences.PrefType.SOUND, context)) {
                    mNotification.defaults |= android.app.Notification.DEFAULT_SOUND;
                }
                if (Preferences.getBoolean(Preferences.PrefType.VIRATE, context)) {
                    mNotification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
                }
                mNotification.defaults |= android.app.Notification.DEFAULT_LIGHTS;

            }
            mNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(101, mNotification);
        }

    }

    private boolean isNotificationVisible(Context context, int id) {
        Intent notificationIntent = new Intent(context, SlapshScreenActivity.class);  // Build the intent for the notification
        // With FLAG_NO_CREATE, Android returns null instead of creating a PendingIntent when no
        // matching one exists for this component and request code.
        PendingIntent test = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        if (test != null) {
            return true;
        }

        return false;
    }

    private boolean isProfileExist(Context context,String pid){
        DatabaseQueryManager queryManager = DatabaseQueryManager.getInstance(context);
        // The id is trimmed before lookup; onMessage calls this only after checking profileId for
        // null.
        return  queryManager.isBusinessExists(pid.trim());
    }

    private static boolean isAppInForeGround(Context context) {

        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Takes the top running task, loads its app label and compares it with app_name
            // ignoring case; any exception, such as an empty task list or an unknown package,
            // yields false.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            String foregroundTaskAppName = foregroundAppPackageInfo.applicationInfo.loadLabel(pm).toString();
            if(foregroundTaskAppName.equalsIgnoreCase(context.getString(R.string.app_name)))
                result = true;
            else result = false;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

}
