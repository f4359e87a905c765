package com.jalbevo.uspdhub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.dialogfragments.UrlSchemeDialogFragment;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.ui.ProgressWheel;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * App-wide helpers: dialogs and toasts, dates, HTML text, image options, badge counts and app
 * housekeeping. All members are static.
 */
public class Utils {

    /**
     * Parses push SentDate values, Constants.DATE_TIME_FORMAT ("03/07/2020 02:05:09 PM").
     */
    public static final DateFormat eventDateFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US);

    /**
     * The one progress dialog of the app; showing a new one closes the previous one.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * Key of the flag setTemp writes.
     */
    private static final String KEY_TEMP = "TEMP";

    // ------------------------------------------------------------------ dialogs and toasts

    /**
     * A message with an OK button and no title. HTML in the message is rendered as plain text.
     * Called from network and database callbacks, so a finishing or missing activity is skipped.
     */
    public static void showDialog(Context context, String message) {
        // An empty title means the dialog has no title bar.
        showDialog(context, "", message);
    }

    public static void showDialog(Context context, String title, String message) {
        try {
            // Showing a dialog on a finishing activity fails with a window token error. It is
            // skipped here, and any other failure is caught below.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null && !title.equals("")) {
                builder.setTitle(title);
            }
            // The message goes through getHtmlText, so a null message shows as empty text.
            builder.setMessage(getHtmlText(message));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNetWorkErrorDialog(Context context) {
        if (context == null) {
            return;
        }
        // The null check comes first because the message text is read from the context.
        showDialog(context, "Network Error", context.getString(R.string.no_network_connection));
    }

    /**
     * Shows the app's single progress dialog, which the user cannot cancel; any open one is closed
     * first. An empty title shows none.
     */
    public static void showProgressDialog(Context context, String title, String message) {
        showProgress(context, title, message, false);
    }

    /**
     * Same as showProgressDialog, but back or a tap outside closes it.
     */
    public static void showProgressDialogWithCanlable(Context context, String title, String message) {
        showProgress(context, title, message, true);
    }

    private static void showProgress(Context context, String title, String message, boolean cancelable) {
        // Only one dialog is held, so the previous one is closed before the reference is replaced.
        hideProgressDialog();
        try {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            sProgressDialog = new ProgressDialog(context);
            if (title != null && !title.equals("")) {
                sProgressDialog.setTitle(title);
            }
            sProgressDialog.setMessage(message);
            sProgressDialog.setCancelable(cancelable);
            sProgressDialog.setCanceledOnTouchOutside(cancelable);
            sProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared on failure so hideProgressDialog never acts on a dialog that was not shown.
            sProgressDialog = null;
        }
    }

    /**
     * Closes the progress dialog if one is open; safe to call when none is, or when its activity
     * is already gone.
     */
    public static void hideProgressDialog() {
        try {
            if (sProgressDialog != null && sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss threw, so a dialog of a destroyed activity is not kept alive
        // by the static field.
        sProgressDialog = null;
    }

    public static void showToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A short toast tinted with the title bar colour.
     */
    public static void showCustomToast(Context context, String message) {
        showStyledToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showCustomLongToast(Context context, String message) {
        showStyledToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Same as showCustomLongToast; both names are in use.
     */
    public static void showCustomToastLong(Context context, String message) {
        showStyledToast(context, message, Toast.LENGTH_LONG);
    }

    private static void showStyledToast(Context context, String message, int duration) {
        try {
            Toast toast = Toast.makeText(context, message, duration);
            // Newer platforms give text toasts no view of their own; those stay plain.
            View view = toast.getView();
            if (view != null && view.getBackground() != null) {
                // SRC_IN repaints the background in the title bar colour but keeps its rounded
                // shape.
                view.getBackground().setColorFilter(Preferences.getColor(PrefType.TITLE_BAR_COLOR, context),
                        PorterDuff.Mode.SRC_IN);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                if (text != null) {
                    text.setTextColor(Color.WHITE);
                }
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides a message bar in at the top of the layout containerId of the activity and removes it
     * again after about three seconds. Without such a layout a toast is shown instead.
     */
    public static void showAimatedToast(String message, int containerId, Activity activity) {
        if (activity == null) {
            return;
        }
        View container = activity.findViewById(containerId);
        if (!(container instanceof ViewGroup)) {
            showCustomToast(activity, message);
            return;
        }
        final ViewGroup layout = (ViewGroup) container;
        // A bar that is still showing is replaced rather than stacked.
        View old = layout.findViewWithTag("animatedToast");
        if (old != null) {
            layout.removeView(old);
        }
        final TextView bar = new TextView(activity);
        bar.setTag("animatedToast");
        bar.setText(message);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 8 dp converted to pixels, e.g. 16 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                activity.getResources().getDisplayMetrics());
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(Preferences.getColor(PrefType.TITLE_BAR_COLOR, activity));
        // Index 0 puts the bar first in the container, above the existing content.
        layout.addView(bar, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Starts one bar height above its place and slides down into position over 400 ms.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(400);
        bar.startAnimation(slideIn);

        // The fade starts 3000 ms after the bar appears and lasts 400 ms, so the bar is gone about
        // 3.4 s after the call.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(400);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The removal is posted rather than done inside the animation callback, so
                        // it runs after the current drawing pass.
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                // If a newer bar has already replaced this one, the bar is no
                                // longer a child, and this does nothing.
                                layout.removeView(bar);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bar.startAnimation(fadeOut);
            }
        }, 3000);
    }

    /**
     * Shows the private-module registration message once: the flag set when the registration
     * succeeded is cleared and UrlSchemeDialogFragment is shown. Does nothing otherwise.
     */
    public static void showPrivateModuleAlert(FragmentActivity activity) {
        if (activity == null
                || !Preferences.getBoolean(PrefType.IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG, activity)) {
            return;
        }
        // The flag is cleared before showing, so the message appears at most once, even if showing
        // fails.
        Preferences.add(PrefType.IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG, false, activity);
        try {
            new UrlSchemeDialogFragment().show(activity.getSupportFragmentManager(), "UrlSchemeDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyBoard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Failures such as a null view are swallowed; the keyboard then stays as it is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the spinner with the title bar colour.
     */
    public static void setProgressViewColor(ProgressWheel progressWheel, Context context) {
        if (progressWheel != null) {
            progressWheel.setBarColor(Preferences.getColor(PrefType.TITLE_BAR_COLOR, context));
        }
    }

    /**
     * A darker shade of color (80% brightness, same alpha), used for the status bar.
     */
    public static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness drops: 1.0 becomes 0.8 and 0.5 becomes 0.4. Hue, saturation and
        // alpha are kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    // ------------------------------------------------------------------ text and dates

    /**
     * The text of an HTML fragment: tags rendered away, entities decoded. Null gives "".
     */
    public static String getHtmlText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * Encodes text for the HTML fields of a request: " & < > become entities and characters from
     * 160 up become numeric references, so "a<br>é" gives "a&lt;br&gt;&#233;". Null gives "".
     */
    public static String stringToHtmlString(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                sb.append("&quot;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c < 160) {
                sb.append(c);
            } else {
                // A surrogate pair becomes one reference, e.g. U+1F600 gives "&#128512;". The
                // extra increment skips the low surrogate.
                int cp = text.codePointAt(i);
                sb.append("&#").append(cp).append(';');
                i += Character.charCount(cp) - 1;
            }
        }
        return sb.toString();
    }

    /**
     * Now, in Constants.DATE_TIME_FORMAT.
     */
    public static String getCurrentDate() {
        return getCurrentDate(Calendar.getInstance());
    }

    /**
     * The calendar's time in Constants.DATE_TIME_FORMAT.
     */
    public static String getCurrentDate(Calendar calendar) {
        return new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Now, in Constants.DATE_TIME_FORMAT_FOR_SURVEYS.
     */
    public static String getCurrentDateSurveys() {
        return new SimpleDateFormat(Constants.DATE_TIME_FORMAT_FOR_SURVEYS, Locale.getDefault()).format(new Date());
    }

    /**
     * The build date (the time of classes.dex in the installed package) as MM/dd/yyyy; "" when it
     * cannot be read.
     */
    public static String getBuildDate(Context context) {
        long buildTime = DateUtils.getBuildDate(context);
        // 0 means the build time could not be read.
        if (buildTime == 0) {
            return "";
        }
        return DateUtils.getDate(Constants.DATE_FORMAT, buildTime);
    }

    /**
     * The app's versionName, for example "2.8.2"; "" if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // ------------------------------------------------------------------ images

    /**
     * Image options used with Universal Image Loader everywhere: cached in memory and on disk,
     * EXIF orientation applied, RGB_565 to save memory.
     */
    public static DisplayImageOptions configureOptions() {
        // EXACTLY scales each image to the target view size, which keeps decoded bitmaps small.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // ------------------------------------------------------------------ app state

    /**
     * Whether HomeActivity may start a data sync when it resumes. Set to false before leaving for
     * the camera, dialer or a permission screen.
     */
    public static void setHomeScreenSyn(boolean isSync, Context context) {
        Preferences.add(PrefType.IS_SYNC_IN_HOME, isSync, context);
    }

    /**
     * Stores the passcode screen's flag.
     */
    public static void setTemp(Context context, boolean value) {
        Preferences.add(KEY_TEMP, value, context);
    }

    /**
     * The unread badge total of one profile: the newly-added counts of all its tools. The badge
     * key of a tool follows its kind: add-on modules use their UserModuleID, call and
     * smart-connect add-ons prefix it, every other tool uses its ID. The cursor is closed; null
     * gives 0.
     */
    public static int getCount(Cursor toolsCursor, Context context, String pid) {
        if (toolsCursor == null) {
            return 0;
        }
        int count = 0;
        try {
            // getColumnIndex returns -1 for a missing column. Without an ID column nothing can be
            // counted; the finally block still closes the cursor.
            int idColumn = toolsCursor.getColumnIndex("ID");
            int moduleColumn = toolsCursor.getColumnIndex("UserModuleID");
            if (idColumn < 0) {
                return 0;
            }
            if (toolsCursor.moveToFirst()) {
                do {
                    String id = toolsCursor.getString(idColumn);
                    String moduleId = moduleColumn < 0 ? null : toolsCursor.getString(moduleColumn);
                    if (moduleId == null) {
                        moduleId = "";
                    }
                    String key;
                    // Tool IDs match in any case. For example, a PrivateCallAddOnsTab with
                    // UserModuleID 42 reads the count stored under pid + "Callbutton42Count".
                    if ("AddOnTab".equalsIgnoreCase(id) || "PrivateAddOnTab".equalsIgnoreCase(id)) {
                        key = moduleId;
                    } else if ("PrivateCallAddOnsTab".equalsIgnoreCase(id)) {
                        key = "Callbutton" + moduleId;
                    } else if ("PublicCallAddOnsTab".equalsIgnoreCase(id)) {
                        key = "PublicCallAddOnsTab" + moduleId;
                    } else if ("PrivateSmartConnectAddOnsTab".equalsIgnoreCase(id)) {
                        key = "PrivateSmartConnectAddOnsTab" + moduleId;
                    } else {
                        key = id;
                    }
                    count += Preferences.getNewlyAddedCount(context, pid, key);
                } while (toolsCursor.moveToNext());
            }
        } finally {
            // Closed on every path, including the early return above.
            toolsCursor.close();
        }
        return count;
    }

    /**
     * Deletes from the database every event whose end date (Constants.DATE_TIME_FORMAT) has
     * passed. An event whose end date cannot be read is kept.
     */
    public static void getOldEvents(List<Event> events, DatabaseQueryManager queryManager) {
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US);
        Date now = new Date();
        for (Event event : events) {
            try {
                // A null or unparsable end date throws. The event is kept and the loop moves on to
                // the next one.
                Date endDate = format.parse(event.getEndDate());
                if (endDate.before(now)) {
                    queryManager.deleteEvents(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the user's profile when the server response carries one: the Name, EmailID and
     * PhoneNumber attributes of an AppMyProfile element go to MYPROFILE_NAME, MYPROFILE_EMAIL and
     * MYPROFILE_PHONENUMBER. Anything that is not such XML is left alone.
     */
    public static void saveProfileDetails(Object response, Context context) {
        if (!(response instanceof String)) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader((String) response));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each AppMyProfile element overwrites the values before it, so the last one wins.
                // A missing attribute gives null, which removes that setting.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("AppMyProfile")) {
                    Preferences.add(PrefType.MYPROFILE_NAME, parser.getAttributeValue(null, "Name"), context);
                    Preferences.add(PrefType.MYPROFILE_EMAIL, parser.getAttributeValue(null, "EmailID"), context);
                    Preferences.add(PrefType.MYPROFILE_PHONENUMBER, parser.getAttributeValue(null, "PhoneNumber"), context);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's store page, in the market app or else in the browser.
     */
    public static void launchMarket(Context context) {
        String packageName = context.getPackageName();
        try {
            // Throws ActivityNotFoundException when no app handles market: links; the web page is
            // used then.
            startView(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Wipes all local data, synchronously: every shared-preferences file (settings and the
     * per-profile keys), the database content, and the image and file caches. The process keeps
     * running, so the caller can store new settings and restart the app right after.
     */
    public static void clearAppData(Context context) {
        Preferences.clearAll(context);
        // Any other preferences file of the app (libraries keep their own) is emptied too.
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] prefFiles = prefsDir.list();
        if (prefFiles != null) {
            for (String file : prefFiles) {
                if (file.endsWith(".xml")) {
                    // Strips ".xml" to get the name that getSharedPreferences expects, e.g.
                    // "settings.xml" gives "settings". Clearing through an editor rather than
                    // deleting the file also empties the in-memory copy the running process holds.
                    context.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }

        DatabaseQueryManager.getInstance(context).deleteAllAppData();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader's caches are only cleared once the loader has been initialised.
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        deleteContents(context.getCacheDir());
        // getExternalCacheDir() can return null when external storage is unavailable;
        // deleteContents returns early on null.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are deleted first, because a directory is only deleted once it is empty.
            // The top directory itself is kept, and failed deletions are ignored.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
