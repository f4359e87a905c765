/*
 * Runs the launch screen. It resets launch preferences, registers for push messages, and records
 * the screen density. Unless default images, businesses and device details are already stored, it
 * downloads them before moving on. The network callbacks are chained: the image result triggers
 * the branded business request, which stores businesses and registers them with the server. When
 * the app was opened through a URL scheme, that registration triggers the invitation call.
 * Navigation goes through navigateTONextScreen, which opens the OTP screen or starts a timed
 * thread that picks the next activity. Fields such as _splashTime, myUri and bundle are written in
 * onCreate or by callbacks and read later by that thread.
 */
package com.jalbevo.uspdhub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.DefaultImages;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.DataSynceAlarmReceiver;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.ui.ProgressWheel;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.DateUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.ksoap2.serialization.SoapObject;

/**
 * Class Description : This class is for doing GCM work, getting the
 * installation id, phone density and getting images from server.
 */
public class SlapshScreenActivity extends BaseActivity implements
        DbQueryCallback<Object> {
    @SuppressWarnings("unused")
    private static final String TAG = "MainActivity";
    /**
     * Sender id passed to GCM registration; doGcmWork checks it for null before registering.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Handler returned by the most recent SOAP request; each new request overwrites it, and
     * onPause removes _Runnable from it.
     */
    private Handler _Handler;
    /**
     * Runnable handed over only through deviceDefaultImagescallback.onRunable; onPause cancels it
     * when both it and _Handler are set.
     */
    private Runnable _Runnable;
    /**
     * Read by the splash thread on every 100 ms step; while it stays true, the wait counts up to
     * _splashTime.
     */
    private boolean _active = true;
    /**
     * Splash wait in milliseconds. It starts at 2000, drops to 500 for URL-scheme launches, and
     * rises to 15000 for the one-time data refresh. The branded callback sets it to 5000 when
     * there is no URI.
     */
    private int _splashTime = 2000;
    private ProgressWheel progressBarMainScreen;
    private TextView textViewMainScreen;
    /**
     * Text shown under the progress wheel; replaced only in the one-time data-refresh branch of
     * deleteAllData.
     */
    private String mLoadingMsg = "Just a moment...";
    SoapServiceManager manager;
    DatabaseQueryManager databaseQueryManager;
    /**
     * URI passed in from the URL-scheme activity; when non-null it routes the first business
     * registration through callbackInsert and later the invitation call.
     */
    private Uri myUri = null;
    /**
     * Filled from the URI's InvitationID query parameter just before the URL-scheme request is
     * sent.
     */
    private String mInvitationId = "";
    private String mStatus = "";
    /**
     * Scanned link from the launch extras; when non-null the splash thread opens HomeActivity with
     * it, ahead of every other route.
     */
    private String scnnedUri;
    /**
     * Launch extras kept so the splash thread can forward push-message extras to the next
     * activity.
     */
    private Bundle bundle;

    /**
     * Method Description : It contains this method will call while launching
     * first time application
     *
     * @param savedInstanceState : Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Crash reporting is set up right after super.onCreate, so failures in the rest of the
        // launch work are reported.
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        setHomeScreenSyn(true);
        // Cancels the scheduled data-sync alarm at each launch.
        trunOffAutonSync();

        // Only app ids 36 and 54 keep their stored stage-server flag, by writing back the current
        // value; every other app forces it to false.
        if (getString(R.string.app_id).equals("36") || getString(R.string.app_id).equals("54")) {
            Preferences.add(PrefType.IS_STAGE_SERVER_1, Preferences.getBoolean(PrefType.IS_STAGE_SERVER_1, this), this);
        } else
            Preferences.add(PrefType.IS_STAGE_SERVER_1, false, this);

        // Launch extras decide both the splash length and the route taken after it.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(BundleUtils.KEY_FROM_URL_SCHEME_ACTIVITY)) {
                // An empty URI string leaves myUri null, so the launch then behaves like a normal
                // start apart from the shorter 500 ms wait.
                if (bundle.containsKey(BundleUtils.KEY_DO_URL_SCHEME)) {
                    String strUri = bundle
                            .getString(BundleUtils.KEY_DO_URL_SCHEME);
                    if (!strUri.equals(""))
                        myUri = Uri.parse(strUri);
                }
                // URL-scheme launches wait 500 ms instead of 2000. deleteAllData runs later and
                // can still raise this to 15000.
                _splashTime = 500;
            } else {
                // Extras without the URL-scheme key are read for a scanned link; getString returns
                // null when it is absent, which the splash thread treats as no link.
                scnnedUri = bundle.getString("ScannedUri");
            }
        }
        // Views must be found before deleteAllData and the image request, since both change the
        // progress wheel and text view.
        findViews();
        databaseQueryManager = DatabaseQueryManager.getInstance(this);

        doSomeRefreshOprations();
        // Runs after the URI handling, so a one-time refresh's 15000 ms wait replaces the 500 ms
        // set above.
        deleteAllData();
		/*GCM work for Push notifications*/
        doGcmWork();
        // Both help flags are set back to true on every launch.
        Preferences.add(
                Preferences.PrefType.HELP_SHOW_FIRAT_TIME_HOME, true, this);
        Preferences.add(
                Preferences.PrefType.HELP_SHOW_FIRAT_TIME_SEARCH, true, this);
        // Starts the device setup and all network requests; the navigation that follows may be
        // triggered from inside this call or from its callbacks.
        getUIAssets();

        // Each of these writes back the value currently read, defaulting to true for the
        // getBooleanDefultTrue keys, so the key holds an explicit value afterwards.
        Preferences.add(Preferences.PrefType.PUSH_NOTIFICATIONS_ON_OFF,
                Preferences.getBooleanDefultTrue(
                        Preferences.PrefType.PUSH_NOTIFICATIONS_ON_OFF, this),
                this);
        Preferences.add(
                Preferences.PrefType.SOUND,
                Preferences.getBooleanDefultTrue(Preferences.PrefType.SOUND,
                        this), this);
        Preferences
                .add(Preferences.PrefType.VIRATE,
                        Preferences
                                .getBooleanDefultTrue(
                                        Preferences.PrefType.VIRATE,
                                        this), this);
        Preferences.add(Preferences.PrefType.QUITE_TIME,
                Preferences.getBoolean(Preferences.PrefType.QUITE_TIME, this),
                this);

        Preferences.add(Preferences.PrefType.INERNAL_NOTIFICATION_ON_OFF,
                Preferences.getBoolean(Preferences.PrefType.INERNAL_NOTIFICATION_ON_OFF, this), this);


        Preferences.add(Preferences.PrefType.IsContentFullScreenView,
                Preferences.getBooleanDefultTrue(Preferences.PrefType.IsContentFullScreenView, this), this);

        // The date is chosen only while the stored value is empty, so once set it is kept across
        // launches.
        if (Preferences.getString(Preferences.PrefType.DATE_TO_SHOW, this).equals("")) {
            Random r = new Random();
            // nextInt(7) gives 0 to 6. For example, 4 on the 10th of a month stores the 14th,
            // formatted as dd/MM/yyyy.
            int randomNumber = r.nextInt(7);
            Calendar calendar = Calendar.getInstance(); // creates calendar
            calendar.add(Calendar.DAY_OF_MONTH, randomNumber);
            String date = DateUtils.getDate(calendar, "dd/MM/yyyy");
            Preferences.add(PrefType.DATE_TO_SHOW, date, this);

            LogUtils.LOGI("Splash Screen", "Date to show:" + date);
        }
    }

    /**
     * Removes a leftover syncdata.html on external storage at each launch; any exception is
     * printed and launch continues.
     */
    private void doSomeRefreshOprations() {
        try {
            File myFile = new File("/sdcard/syncdata.html");
            if (myFile.exists()) {
                myFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time refresh guard. If the first-sync key exists and VERSTIONCODE_7 is not yet true, the
     * flag is set and the refresh runs once. If the key is absent, only the flag is set, so the
     * refresh never runs for that install.
     */
    private void deleteAllData() {
        if (Preferences.hasKey(Preferences.PrefType.IS_FIRST_SYNC_ROCKLINPD,
                this)) {
            if (!Preferences.getBoolean(PrefType.VERSTIONCODE_7, this)) {
                Preferences.add(PrefType.VERSTIONCODE_7, true, this);
                // The 15000 ms wait gives the scheduling service time to refresh data while the
                // splash stays on screen.
                _splashTime = 15000;
                Intent service = new Intent(this, SchedulingService.class);
                // Called before startService, so for app id 56 the first-sync flag is already true
                // when the service starts.
                doDataRefreshForSuisunCityApp();
                startService(service);
                progressBarMainScreen.setVisibility(View.VISIBLE);
                textViewMainScreen.setVisibility(View.VISIBLE);
                mLoadingMsg = "Please wait, Data refreshing...";
                textViewMainScreen.setText(mLoadingMsg);
                textViewMainScreen.setTextSize(24);
            }
        } else {
            Preferences.add(PrefType.VERSTIONCODE_7, true, this);
        }
    }

    /**
     * Method DoDataRefreshForSuisunCity : this method is used for
     * Special Case DataRefresh for SuisunCityApp
     */
    private void doDataRefreshForSuisunCityApp() {

        /* Special Case for suisun City App */
        if (getString(R.string.app_id).equalsIgnoreCase("56")) {
            // Marks the first sync for app id 56 only; other app ids leave the flag as it was.
            Preferences.add(PrefType.IS_FIRST_SYNC_ROCKLINPD, true, this);
        }
    }

    /**
     * @Method Description :This method will call to initialize UI assets like
     * the installation id and the phone screen density
     */
    private void getUIAssets() {
        // The manager must exist before the requests below. brandedAppServiceCall also recreates
        // it if it is missing.
        manager = SoapServiceManager.getInstance(this);
        getUniqueDeviceId();
        // Density is stored before the image and help requests because both read DEVICE_DENSITY
        // from preferences.
        getScreenDesity();
        findTabOrHandset();
        // May navigate at once when the needed data is cached; otherwise navigation waits for the
        // chained callbacks.
        getAppDefaultImagesServiceCall();
        // Runs whether or not the call above navigated.
        doDefaultServiceCall();
        helpContentServiceCall();
    }

    /**
     * This method is find all the views of this class
     */
    private void findViews() {
        progressBarMainScreen = (ProgressWheel) findViewById(R.id.progressBar_main_screen);
        textViewMainScreen = (TextView) findViewById(R.id.textView_main_screen);
    }

    /**
     * Get phone screen density and store the matching image size
     */
    private void getScreenDesity() {
        // Maps the display's density bucket to an image size string, which the server requests
        // use.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String screenDensity = "";
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                LogUtils.LOGE("Inside>>>>", "LDPI>>>>>>>>>>");
                screenDensity = "320x480";
                // Low and medium density share the smallest size; on tablets this is raised below.
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                LogUtils.LOGE("Inside>>>>", "MDPI>>>>>>>>>>");
                screenDensity = "320x480";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                LogUtils.LOGE("Inside>>>>", "HDPI>>>>>>>>>>");
                screenDensity = "480x800";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                LogUtils.LOGE("Inside>>>>", "XHDPI>>>>>>>>>>");
                screenDensity = "800x1280";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                LogUtils.LOGE("Inside>>>>", "XXHDPI>>>>>>>>>>");
                screenDensity = "1080x1920";

                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                LogUtils.LOGE("Inside>>>>", "XXXHDPI>>>>>>>>>>");
                // Extra-extra-extra-high density asks for 2560x1440 only when pvcode is 4, and
                // 1080x1920 otherwise.
                if (getString(R.string.pvcode).equalsIgnoreCase("4"))
                    screenDensity = "2560x1440";
                else {
                    screenDensity = "1080x1920";
                }
                break;
            // Any other density bucket falls back to 800x1280.
            default:
                LogUtils.LOGE("Inside>>>>", "Default>>>>>>>>>>");

                screenDensity = "800x1280";
                break;
        }
        // Tablets that reported a small size get a larger one: 480x800 when tablet_name is 7tab,
        // otherwise 800x1280. For example, a medium-density tablet first maps to 320x480 and then
        // becomes 800x1280.
        if (getResources().getBoolean(R.bool.isTablet)
                && screenDensity.equalsIgnoreCase("320x480")) {
            if (getResources().getString(R.string.tablet_name)
                    .equalsIgnoreCase("7tab")) {
                screenDensity = "480x800";
            } else {
                screenDensity = "800x1280";
            }

        }
        Preferences.add(Preferences.PrefType.DEVICE_DENSITY, screenDensity,
                this);
    }

    private void getUniqueDeviceId() {
        // Only logs the installation id; the same Installation.id call is also passed with each
        // server request.
        LogUtils.LOGV(TAG, Installation.id(getApplicationContext()));
    }

    /**
     * Find tablet or handset.
     */
    private void findTabOrHandset() {
        // Handsets store nothing here; only tablets get a TABLET_WIDTH value.
        if (getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // heightPixels divided by density gives the height in density-independent pixels. For
            // example, 1280 px at density 2.0 gives 640, and 640 minus 50 rounds to 590, stored as
            // "590".
            float yInches = metrics.heightPixels / metrics.density;
            float xInches = yInches;
            Preferences.add(Preferences.PrefType.TABLET_WIDTH,
                    String.valueOf(Math.round(xInches - 50)), this);
        }
    }

    /**
     * Method Description : it contains this method will call background service
     * to get application images list and save into local sqlite database
     */
    private void getAppDefaultImagesServiceCall() {

        // The download is skipped only when all three hold: default images stored, businesses
        // stored, and device details already sent. Otherwise the full chain runs.
        if (databaseQueryManager.isDefaultImagesExist()
                && databaseQueryManager.isBusinesessExists()
                && Preferences.getBoolean(
                Preferences.PrefType.IS_APP_DEVICE_DETAILS_INSERTED, this)) {
            navigateTONextScreen();
        } else {
            if (NetworkConnection.isNetworkAvailable(this)) {
                textViewMainScreen.setText("Please wait..., Loading images");
                progressBarMainScreen.setVisibility(View.VISIBLE);
                textViewMainScreen.setVisibility(View.VISIBLE);
                // Keeping the handler lets onPause cancel this request's runnable. The callback
                // stores the images and then requests the branded business list.
                _Handler = manager
                        .getAppDefaultImages(
                                getString(R.string.pvcode),
                                getString(R.string.app_id),
                                Preferences.getString(
                                        Preferences.PrefType.DEVICE_DENSITY,
                                        this), getString(R.string.device_type),
                                Preferences.getString(
                                        Preferences.PrefType.DEVICE_ID, this),
                                Installation.id(this), deviceDefaultImagescallback);
            } else {
                // Without a network and without cached data, the only way forward is the exit
                // alert, whose OK button closes the activity.
                showExitAlert(getString(R.string.no_network_connection),
                        "Network Error");
            }
        }
    }

    /**
     * Method Description : opens the OTP screen when it is switched on,
     * otherwise starts the splash timer
     */
    private void navigateTONextScreen() {
        // An OTP setup value of 1 opens the OTP screen at once and finishes this activity,
        // skipping the splash timer.
        if (isOTPScreenON()) {

            Intent setting = new Intent(this, OTG_Activity.class);
            setting.putExtra("isFromSettingScreen", true);

            startActivity(setting);
            finish();
        } else
            startSplashing();
    }

    /**
     * This method adds the default images to data base.
     *
     * @param defaultImages : List<DefaultImages>
     */
    protected void addIntoDB(List<DefaultImages> defaultImages) {
        // Inserts with this activity as the DbQueryCallback, whose result methods do nothing, so
        // launch does not wait for the insert.
        databaseQueryManager.insertDefaultImages(Constants.INSERT_DEFAULTIMAGES, defaultImages,this);
    }

    /**
     * Method Description : this is DBQueryCallback response method
     *
     * @param requestCode : int
     * @param data        : Object
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onQueryCompleted(int requestCode, Object data) {
    }

    /**
     * Method Description : this is DBQueryCallback error response method
     *
     * @param requestCode : int
     * @param data        : Object
     */
    @Override
    public void onQueryResultsFailed(int requestCode, String data) {
    }

    /**
     * method to start the splashing.
     */
    private void startSplashing() {
        // Runs on a worker thread, so the wait does not block the UI; routing happens in finally,
        // so an interrupt still leads to the next screen.
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                int waited = 0;
                try {
                    // Sleeps in 100 ms steps until waited reaches _splashTime. For example, 2000
                    // ms takes 20 steps. It stops early once _active is false.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Routes in priority order: scanned link, app id 11, push extras, then intro
                    // or home. finish() runs after whichever route is taken.
                    if (scnnedUri != null) {
                        setHomeScreenSyn(false);
                        Intent intent = new Intent(
                                SlapshScreenActivity.this,
                                HomeActivity.class);
                        intent.putExtra("ScannedUri", scnnedUri);
                        startActivity(intent);
                    } else if (getString(R.string.app_id).equalsIgnoreCase("11")) {
                        // App id 11 always goes to the PIN screen and carries the launch extras
                        // only when they hold the push key.
                        Intent i = new Intent(SlapshScreenActivity.this, ActivityPIN.class);

                        if (bundle != null && bundle.containsKey(BundleUtils.kEY_PUSH_IS_SYSTEM))
                            i.putExtras(bundle);
                        startActivity(i);

                    } else if (bundle != null && bundle.containsKey(BundleUtils.kEY_PUSH_IS_SYSTEM)) {
                        Intent i = new Intent(SlapshScreenActivity.this, HomeActivity.class);

                        if (bundle != null && bundle.containsKey(BundleUtils.kEY_PUSH_IS_SYSTEM))
                            i.putExtras(bundle);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        // The intro screen shows until INTRO_SCREEN_FIRST_LANCH_VIDEO is true;
                        // after that, launches go to HomeActivity in a new task.
                        if (!Preferences.getBoolean(PrefType.INTRO_SCREEN_FIRST_LANCH_VIDEO, SlapshScreenActivity.this)) {
                            Intent introductionActivity = new Intent(SlapshScreenActivity.this,
                                    InroductionActivity.class);
                            startActivity(introductionActivity);
                        } else {
                            Intent i = new Intent(SlapshScreenActivity.this, HomeActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    }
                    finish();
                }
            }
        };
        splashTread.start();
    }

    /**
     * method to show custom alert dialog message
     *
     * @param masg  : String
     * @param title : String
     */
    private void showExitAlert(final String masg, final String title) {
        // Posted to the UI thread because network callbacks call this. A finishing activity shows
        // no dialog, which avoids showing it on a window that is going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SlapshScreenActivity.this);

                    builder.setTitle(title);
                    builder.setMessage("" + masg);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // Closing the dialog also ends this activity, so launch stops after an
                            // error.
                            finish();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        });


    }

    /**
     * GCM work starts from here
     */
    private void doGcmWork() {

        try {
            // Make sure the device has the proper dependencies.

            checkNotNull(SENDER_ID, "SENDER_ID");
            // checkDevice throws when the device cannot use GCM. That exception, like the one from
            // checkNotNull, lands in the catch below and shows a toast instead of stopping launch.
            GCMRegistrar.checkDevice(this);
            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

            // Check if regid already presents
            if (regId.equals("")) {
                // Register with GCM
                GCMRegistrar.register(getApplicationContext(), SENDER_ID);
            }
        } catch (Exception e) {

            e.printStackTrace();
            // Show Error mgs if device does not support GCM
            Toast.makeText(this,
                    "Google Play Services is not supported by your device!",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            // The message comes from the error_config string formatted with the given name;
            // doGcmWork catches this exception.
            throw new NullPointerException(getString(R.string.error_config,
                    name));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both must be set, because _Runnable is only filled by the default-images callback;
        // removing it stops that posted work from running after the activity pauses.
        if (_Handler != null && _Runnable != null) {
            _Handler.removeCallbacks(_Runnable);
        }
    }

    /**
     * Purpose : Fetches help content, stores it and preloads its images
     */
    public void helpContentServiceCall() {
        // Skipped when there is no manager or no network; the help content is then not refreshed
        // on this launch.
        if (manager != null && NetworkConnection.isNetworkAvailable(this))
            manager.getHelpContent(getString(R.string.pvcode),
                    getString(R.string.app_id),
                    Preferences.getString(Preferences.PrefType.DEVICE_DENSITY, this),
                    new NetworkCallback<Object>() {

                        @Override
                        public void onSuccess(Object response) {
                            if (response != null) {
                                List<HelpContent> helpContents = HelpContent.collection(response);

                                if (helpContents != null && !helpContents.isEmpty()) {
                                    if (getApplicationContext() != null) {
                                        DatabaseQueryManager dbQueryManager = DatabaseQueryManager
                                                .getInstance(getApplicationContext());
                                        // Uses the application context and the no-op
                                        // dbQueryCallback, so the insert does not depend on this
                                        // activity still being open.
                                        dbQueryManager
                                                .insertHelpContent(
                                                        Constants.INSERT_HELP_CONTENT,
                                                        helpContents, dbQueryCallback);
                                    }
                                    // Each entry's HTML content value is passed to ImageLoader
                                    // with an empty listener, which only loads the image so it is
                                    // ready later.
                                    ImageLoader imageLoader = ImageLoader.getInstance();
                                    for (HelpContent helpContent : helpContents) {
                                        imageLoader.loadImage(helpContent.getHtmlContent(), new SimpleImageLoadingListener());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onRunable(Runnable runnable) {

                        }

                        @Override
                        public void onFailure(String response) {

                        }
                    });
    }

    /**
     * Callback that gets response from server whenever there is a response
     * (error or success) to any of the requests.
     */
    NetworkCallback<Object> deviceDefaultImagescallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            // A null or empty result still moves on to the business request, so missing images do
            // not stop launch.
            if (response != null) {
                List<DefaultImages> defaultImages = DefaultImages.collection(response, SlapshScreenActivity.this);
                if (defaultImages != null && !defaultImages.isEmpty()) {
                    addIntoDB(defaultImages);
                }
            }
            brandedAppServiceCall();
        }

        @Override
        public void onRunable(Runnable runnable) {
            // Keeps the runnable from the image request so onPause can cancel it.
            _Runnable = runnable;
        }

        @Override
        public void onFailure(String response) {
            // A failed image request still continues to the business request.
            brandedAppServiceCall();
        }
    };
    /**
     * This gives only callback types. This can be used from activities which only
     * needs to know status(success, failure or some data)
     */
    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {

        @Override
        public void onQueryResultsFailed(int requestCode, String data) {
        }

        @Override
        public void onQueryCompleted(int requestCode, Object data) {
        }
    };

    /**
     * Stores the branded businesses, registers them with the server, then starts navigation or
     * leaves it to the URL-scheme callbacks. A null or empty result shows the error alert.
     */
    NetworkCallback<Object> brandedAppCallbak = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object response) {
            if (response != null) {
                List<Company> companies = Company.collectionXML(response, SlapshScreenActivity.this, false);
                if (companies != null && companies.size() > 0) {
                    // The database manager is fetched again if it is missing, since this runs
                    // later from a network callback.
                    if (databaseQueryManager == null)
                        databaseQueryManager = DatabaseQueryManager.getInstance(SlapshScreenActivity.this);

                    // True only for URL-scheme launches, so that the first registration returns
                    // through callbackInsert; it is cleared after one use.
                    boolean callbackInsert = false;
                    if (myUri != null)
                        callbackInsert = true;

                    int count = 0;
                    // Stores the current date as each business's notifications-tab date under the
                    // key made of its PID plus NotificationsTab.
                    String lsat7DaysDate = Utils.getCurrentDate();
                    for (Company company : companies) {
                        databaseQueryManager.insertBusiness(company);
                        // Registration needs the stored device id; without it the business is
                        // still saved locally, but only a toast is shown.
                        if (!Preferences.getString(Preferences.PrefType.DEVICE_ID, SlapshScreenActivity.this).equalsIgnoreCase("")) {
                            manager.insertBusinessDetails(company.getPID(), Preferences.getString(Preferences.PrefType.DEVICE_ID, SlapshScreenActivity.this),
                                    getString(R.string.device_type), company.getPName(),
                                    getString(R.string.app_id), Installation
                                            .id(SlapshScreenActivity.this),
                                    Utils.getAppVersion(SlapshScreenActivity.this),
                                    callbackInsert ? SlapshScreenActivity.this.callbackInsert : null
                                    );
                            // Marks device details as sent when the request goes out;
                            // callbackInsert.onFailure can set this back to false.
                            Preferences.add(Preferences.PrefType.IS_APP_DEVICE_DETAILS_INSERTED, true, SlapshScreenActivity.this);
                            callbackInsert = false;
                            // Only the first registered business becomes the last selected
                            // business.
                            if (count == 0)
                                Preferences.add(Preferences.PrefType.LAST_SELECTED_BUSINESS_PID, company.getPID(), SlapshScreenActivity.this);
                            // Default date for the business's notifications tab
                            Preferences.add(company.getPID() + "NotificationsTab", lsat7DaysDate, SlapshScreenActivity.this);
                        } else {
                            Utils.showCustomToastLong(SlapshScreenActivity.this, "Due to slow network connection, You may not receive push notifications");
                        }

                        // Every app except id 54 stops after the first company; app 54 stores and
                        // registers the whole list.
                        if (!getString(R.string.app_id).equalsIgnoreCase("54")) {
                            break;
                        }
                        count++;
                    }
                    // With a URI present and the insert registered, navigation is left to the
                    // insert and URL-scheme callbacks; if the insert was never registered it starts
                    // here. Without a URI, the splash is held for 5000 ms and navigation starts
                    // here.
                    if (myUri == null) {
                        _splashTime = 5000;
                        navigateTONextScreen();
                    } else if (callbackInsert) {
                        navigateTONextScreen();
                    }
                } else
                    showExitAlert(getString(R.string.unknown_error), "Error");
            } else
                showExitAlert(getString(R.string.unknown_error), "Error");
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String response) {
            // Any failure text is shown in the exit alert, which ends the activity.
            showExitAlert("" + response, "Error");
        }
    };


    /**
     * Result of the first business registration on URL-scheme launches; success starts the
     * invitation call, which then navigates.
     */
    NetworkCallback<Object> callbackInsert = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object response) {
            try {
                // The invitation request goes out before the response is checked, so it is sent
                // even if the cast below throws.
                doUriServiceCall();
                // Any text containing "success", ignoring case, marks the details as sent. A
                // non-String response throws and is caught, leaving the flag as set earlier.
                String st = (String) response;
                if (st.toLowerCase().contains("success"))
                    Preferences.add(Preferences.PrefType.IS_APP_DEVICE_DETAILS_INSERTED, true, SlapshScreenActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String response) {
            try {
                // Navigation continues on failure. The flag is set to false so the next launch
                // skips the cached shortcut and runs the full chain again.
                navigateTONextScreen();
                Preferences.add(Preferences.PrefType.IS_APP_DEVICE_DETAILS_INSERTED, false, SlapshScreenActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    NetworkCallback<Object> urlreceiverschemacallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object response) {
            // navigateTONextScreen is called once in this handler: in finally, or in the else
            // branch.
            if (response != null) {
                try {
                    SoapObject strip = (SoapObject) response;
                    if (strip.hasProperty("Insert_Update_InvitationResult")) {
                        Object property = strip.getProperty("Insert_Update_InvitationResult");
                        String st = property.toString();
                        // Text with the #### separator stores its second part. For example,
                        // "1####Welcome" splits into two parts and stores "Welcome". Text without
                        // it is stored whole.
                        String s[] = st.split("####");
                        if (s.length > 1) {
                            Preferences.add(Preferences.PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, s[1], SlapshScreenActivity.this);
                        } else {
                            Preferences.add(Preferences.PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, property.toString(), SlapshScreenActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    navigateTONextScreen();
                }
            } else {
                navigateTONextScreen();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String response) {
            // The failure text is stored as the registration message, and navigation then
            // continues.
            Preferences.add(Preferences.PrefType.PRIVATE_MODULE_REGISTER_MESSAGE, response, SlapshScreenActivity.this);
            navigateTONextScreen();
        }
    };

    /**
     * Requests the branded business list for the configured app name and stored density;
     * brandedAppCallbak handles the result.
     */
    public void brandedAppServiceCall() {
        if (manager == null) {
            manager = SoapServiceManager.getInstance(this);
        }
        String appName = getString(R.string.branded_app_request_parameter);
        // Replaces the handler kept from the image request, so a later onPause works on this one.
        _Handler = manager.GetBrandedAppFavorites(appName, Preferences.getString(Preferences.PrefType.DEVICE_DENSITY, this), brandedAppCallbak);
    }

    /**
     * Method ServiceCall : This method is used for URL Scheme Receiver API
     */
    private void doUriServiceCall() {
        // Does nothing without a URI. Both query parameters may be null if the URI does not
        // contain them.
        if (myUri != null) {
            mInvitationId = myUri.getQueryParameter("InvitationID");
            mStatus = myUri.getQueryParameter("Status");
            getUrlScehemeReceiver();
        }
    }

    /**
     * Method Description : sends the invitation id and status from the URL
     * scheme to the server
     */
    private void getUrlScehemeReceiver() {
        // Without a network, the error dialog is shown and the invitation request is not sent.
        if (NetworkConnection.isNetworkAvailable(this)) {
            _Handler = manager.getUrlSchemeReceiver(
                    mStatus, Preferences.getString(Preferences.PrefType.DEVICE_ID, this),
                    Installation.id(this), getString(R.string.device_type), mInvitationId,
                    getString(R.string.app_id), urlreceiverschemacallback);
        } else {
            Utils.showNetWorkErrorDialog(this);
        }
    }

    /**
     * Runs only when no sync interval is stored and default images already exist. It requests the
     * images again, and any exception is printed and ignored.
     */
    private void doDefaultServiceCall() {
        try {
            if (Preferences.getString(Preferences.PrefType.DataSyncTimeInterval, SlapshScreenActivity.this)
                    .equals("") && databaseQueryManager.isDefaultImagesExist())
                manager.getAppDefaultImages(getString(R.string.pvcode), getString(R.string.app_id),
                        Preferences.getString(Preferences.PrefType.DEVICE_DENSITY, this), getString(R.string.device_type),
                        Preferences.getString(Preferences.PrefType.DEVICE_ID, this), Installation.id(this),
                        new NetworkCallback<Object>() {
                            @Override
                            public void onSuccess(Object response) {
                                if (response != null) {
                                    // The parsed list is not passed to addIntoDB here, unlike the
                                    // first-run path in deviceDefaultImagescallback.
                                    DefaultImages.collection(response, SlapshScreenActivity.this);
                                }
                            }

                            @Override
                            public void onRunable(Runnable runnable) {
                            }

                            @Override
                            public void onFailure(String response) {

                            }
                        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Description : This method is to make turnoff auto sync service
     */
    private void trunOffAutonSync() {

        DataSynceAlarmReceiver mAlarmReceiver = new DataSynceAlarmReceiver();
        mAlarmReceiver.cancelAlarm(this);
    }

    /**
     * Returns true only when tools exist, the phone-screen flag is set, the setup value is -1, and
     * private call add-ons exist. A value of 0 or any other value gives false, as does any
     * exception.
     */
    private boolean isPhoneScreenToShow() {
        boolean result = false;
        try {
            if (databaseQueryManager.isToolsExits() &&
                    Preferences.getBoolean(PrefType.IS_SHOW_PHONENUMBER_SCREEN, this)) {
                if (Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, this) == 0) {
                    result = false;
                } else if (Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, this) == -1) {
                    boolean isPhoneExists = databaseQueryManager.isPrivateCallButtonAddOnsExists();
                    if (isPhoneExists) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }

    }

    /**
     * Purpose : Sends the details of all stored businesses again, at most
     * three times
     */
    private void updateBusinessDetails() {
        // Nothing is sent without a network, and the counter below is then not raised.
        if (NetworkConnection.isNetworkAvailable(this)) {
            try {
                int value = Preferences.getInt(
                        Preferences.PrefType.UPDATE_BUSINESS_DETAILS_2, SlapshScreenActivity.this);
                // The counter is raised before sending, so stored values 0, 1 and 2 each allow one
                // round; after the third round it reads 3 and further calls do nothing.
                if (value < 3) {
                    Preferences.add(Preferences.PrefType.UPDATE_BUSINESS_DETAILS_2, value + 1, SlapshScreenActivity.this);
                    List<Company> furnaces = databaseQueryManager.getAllBusiness();
                    if (!furnaces.isEmpty()) {
                        for (Company company : furnaces) {

                            // Each stored business is sent with a null callback, so the results
                            // are not handled.
                            manager.insertBusinessDetails(company.getPID(), Preferences.getString(Preferences.PrefType.DEVICE_ID, SlapshScreenActivity.this),
                                    getString(R.string.device_type), company.getPName(),
                                    getString(R.string.app_id), Installation.id(SlapshScreenActivity.this), Utils.getAppVersion(SlapshScreenActivity.this), null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isOTPScreenON() {
        // Only a setup value of exactly 1 counts as the OTP screen being on; navigateTONextScreen
        // uses this to skip the splash timer.
        int value=   Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, this);
        return value==1;
    }
}
