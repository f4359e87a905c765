/*
 * Hosts the main screen of the app: a toolbar, a title, a favorites-count badge and a drawer
 * layout whose fragments are swapped through switchContent. onCreate reads launch extras from a
 * push notification or a scanned link and keeps the push values in fields until the first
 * switchContent call passes them to a HomeFragment. A scanned or entered link goes through
 * getFavorities, which checks its query parameters against resource and database values. It then
 * fetches the profile over SOAP, saves it locally, registers the device and starts
 * SchedulingService. onResume and onPause pair up to toggle the foreground flag, start or stop the
 * location service and keep the sync and badge state current.
 */
package com.jalbevo.uspdhub;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.SettingsActivity;
import com.jalbevo.uspdhub.badgecount.ShortcutBadger;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.FavoritesFragment;
import com.jalbevo.uspdhub.fragments.HomeFragment;
import com.jalbevo.uspdhub.fragments.SearchFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.AppDialog;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import org.ksoap2.serialization.SoapObject;

import static com.jalbevo.uspdhub.utils.Preferences.PrefType.DEVICE_DENSITY;
import static com.jalbevo.uspdhub.utils.Preferences.PrefType.DEVICE_ID;

/**
 * Also receives HomeFragment tool clicks through onToolClicked, which refreshes the favorites
 * drawer and the count badge for the given profile id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, HomeFragment.OnToolsClickListener {

    private static final String TAG = "HomeActivity";
    /**
     * Static flag read by onBackPressed; while true, a back press with fragments on the back stack
     * asks for confirmation instead of popping. It is only cleared here, in the dialog's OK
     * handler.
     */
    public static boolean isINSurveyQuesFrg = false;
    /**
     * Static text placed at the start of the survey-stop confirmation message, e.g. a value of
     * "Feedback" reads "Feedback will be stopped, proceed?".
     */
    public static String surveyNAme = "";
    /**
     * Static, so it is shared by every instance; set true in onResume and false in onPause.
     */
    public static boolean isAppInForeground;
    /**
     * The fragment last passed to switchContent, or the one restored from saved state under the
     * key "mContent"; null until either happens.
     */
    private Fragment mContent;
    private TextView mTextViewFavCount, mTitleView;
    private View mButtonSettings, mButtonFav;
    /**
     * Push launch state held between onCreate and the next switchContent call, which clears
     * isFromPushNotification so the values are applied at most once.
     */
    private boolean isFromPushNotification, isForeGroundNoti;
    /**
     * Push notification id read from the launch extras, defaulting to an empty string when the
     * extra is absent.
     */
    private String pushCallIndexId = "";
    private Toolbar toolbar;
    private DrawerLayout drawer;

    /**
     * Sets up views and listeners first, then handles launch extras, then restores the content
     * fragment, then asks for location permission; the location service itself is only started
     * later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showLog("OnCreate");
        setContentView(R.layout.activity_home);
        setTitle("");

        mTextViewFavCount = (TextView) findViewById(R.id.textViewFavCount);
        mTitleView = (TextView) findViewById(R.id.textViewTitle);

        mButtonSettings = findViewById(R.id.imageButtonSettings);
        mButtonFav = findViewById(R.id.imageButtonFav);

        mButtonSettings.setOnClickListener(this);
        mButtonFav.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setToolbarColor(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Each open and close of the drawer is announced through LocalBroadcastManager, so only
        // receivers registered with that manager inside this process receive it.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The boolean extra is true on open and false on close, letting a receiver track
                // the drawer state from these two broadcasts alone.
                Intent sendIntentPSC = new Intent("custom.intent.action.default");
                sendIntentPSC.putExtra("com.jalbevo.uspdhub.default", true);
                LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(sendIntentPSC);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Intent sendIntentPSC = new Intent("custom.intent.action.default");
                sendIntentPSC.putExtra("com.jalbevo.uspdhub.default", false);
                LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(sendIntentPSC);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Extras come from the launching intent only; an intent delivered later to an existing
        // instance is not read here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS)) {

            //For system pn calls.
            boolean isSystemPus = bundle.getBoolean(BundleUtils.kEY_PUSH_IS_SYSTEM, false);
            // A system push is handed as a whole to NotificationDialog, and none of the push
            // fields below are set, so switchContent does nothing extra for it.
            if (isSystemPus) {
                Intent newIntent = new Intent(this, NotificationDialog.class);
                newIntent.putExtras(bundle);
                startActivity(newIntent);
            } else {

                // From here on the values are only stored; they reach the UI when switchContent is
                // next called with a HomeFragment that has non-null arguments.
                isFromPushNotification = true;
                if (bundle.containsKey(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID)) {
                    String push_pid = bundle.getString(BundleUtils.KEY_PUSH_NOTIFICATIONS_PROFILEID);
                    Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, push_pid, this);
                }
                // The profile id above is saved to preferences at once, so code that reads the
                // last selected business already sees the pushed profile.
                pushCallIndexId = bundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID,
                        "");
                isForeGroundNoti = bundle.getBoolean(BundleUtils.KEY_PUSH_FOREGROUND, false);
                // Cancels every notification this app has shown, not only the one that launched
                // the activity.
                clearNotification();

            }
        }
        // A scanned link always goes through the confirmation dialog first, because isShowAlert is
        // true here; the dialog's Add button calls getFavorities again with false.
        if (bundle != null && bundle.containsKey("ScannedUri")) {
            getFavorities(bundle.getString("ScannedUri"),
                    true);
        }
        // Restores the fragment saved by onSaveInstanceState under the same "mContent" key; it is
        // only assigned to the field here, not placed in the container.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        //Request runtime permissions  for location service.
        if (!checkPermissions()) {
            // The result arrives in onRequestPermissionsResult, which only delegates to the
            // superclass.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.LOCATION);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showLog("onRestart");
    }

    /**
     * Runs after onCreate and after each return to the screen, including after the permission
     * dialog closes, so a newly granted permission starts location tracking here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isAppInForeground = true;

        // sync shows nothing when offline; the toast below is the only offline feedback.
        sync();
        if (!NetworkConnection.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }

        //Start location service only if the permission is granted.
        if (checkPermissions())
            LocationUtils.startLocationService(this);
    }

    /**
     * False when no content has been set or restored yet, because of the null check.
     */
    public boolean isSearchFragment() {
        return mContent != null && (mContent instanceof SearchFragment);
    }

    /**
     * The push flag is cleared whatever the fragment type is, so push data is passed on only if
     * the first fragment shown after launch is a HomeFragment.
     */
    public void switchContent(Fragment fragment, String title, boolean isShowSildeMenu) {
        mContent = fragment;
        if (isFromPushNotification) {
            isFromPushNotification = false;
            if (mContent instanceof HomeFragment) {
                Bundle bundle = mContent.getArguments();
                // When the HomeFragment has no arguments Bundle, the push values are dropped,
                // since the flag is already cleared.
                if (bundle != null) {
                    bundle.putBoolean(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS, true);
                    bundle.putBoolean(BundleUtils.KEY_PUSH_FOREGROUND, isForeGroundNoti);
                    bundle.putString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, pushCallIndexId);
                    mContent.setArguments(bundle);
                }
            }

        }
        // Replacing under the tag "mContent" keeps a single content fragment in the container; the
        // transaction is not added to the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_business, mContent, "mContent").commit();

        mTitleView.setText(Utils.getHtmlText(title));
        // Passing false closes any open drawer so the new content is visible; true leaves the
        // drawers as they are.
        if (!isShowSildeMenu) {
            switchToHome();
        }
        // The count badge is hidden for search content; updateCount shows it again when called
        // with a positive count.
        if (mContent instanceof SearchFragment) {
            mTextViewFavCount.setText("");
            mTextViewFavCount.setVisibility(View.GONE);
        }
    }

    /**
     * Closes at most one drawer per call, checking the start side before the end side.
     */
    public void switchToHome() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        }
    }

    /**
     * The fragment is stored only when it is currently added, because FragmentManager.putFragment
     * throws for a fragment it does not hold.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContent != null && mContent.isAdded())
            getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * Order of checks: open drawers close first, then an empty back stack asks whether to exit,
     * then an active survey asks for confirmation, and only otherwise does the default back
     * handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // With zero back stack entries a default back press would leave the activity, so an
            // exit prompt is shown instead.
            if (fm.getBackStackEntryCount() < 1) {
                showExitAlert();
            } else {
                if (isINSurveyQuesFrg) {
                    showSurveyBackDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Builds a confirm dialog whose message starts with surveyNAme, centers the message text and
     * shows it.
     */
    private void showSurveyBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(surveyNAme + " will be stopped, proceed?");
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        // Cleared before calling onBackPressed again; otherwise that call would
                        // reach this dialog once more instead of popping the back stack.
                        isINSurveyQuesFrg = false;
                        dialog.cancel();
                        HomeActivity.this.onBackPressed();
                        Intent intent_new_fav = new Intent(
                                "custom.intent.action.surveyback");
                        // Sent with Context.sendBroadcast rather than LocalBroadcastManager, so
                        // only receivers registered with the system for this action get it.
                        sendBroadcast(intent_new_fav);
                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder.show();
        TextView messageText = (TextView)alert11.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert11.show();

    }

    /**
     * Reached only when the back stack is empty and no drawer is open; YES finishes this activity,
     * NO just closes the dialog.
     */
    private void showExitAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();

        alertDialog.setTitle("Exit");

        alertDialog.setMessage("Are you sure you want to exit?");

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a FlurryUtils session that onStop ends, so each visible period maps to one session.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        showLog("OnStop");
        FlurryUtils.stopSession(this);
    }

    /**
     * Undoes what onResume set up: clears the foreground flag, hides any progress dialog left open
     * by a sync or request, and stops the location service started there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        showLog("OnPause");
        isAppInForeground = false;
        // The launcher badge is refreshed each time the screen leaves the foreground.
        ShortcutBadger.setBagdeCount(this);
        Utils.hideProgressDialog();

        LocationUtils.stopLocationService(this);
    }

    /**
     * Any exception, such as a null item, is caught and printed, and the remaining steps of the
     * update are skipped.
     */
    public void updateBussineDetaisl(Company item) {
        try {
            Utils.hideProgressDialog();
            // The left drawer's fragment is updated only when it is a FavoritesFragment; any other
            // or missing fragment is skipped.
            Fragment fragment = getSupportFragmentManager().findFragmentById
                    (R.id.nav_view_left);
            if (fragment instanceof FavoritesFragment) {
                ((FavoritesFragment) fragment).bindToViews(item);
            }

            mTitleView.setText(Utils.getHtmlText(item.getPName()));

            // Colors are read from preferences, so the toolbar follows whatever TITLE_BAR_COLOR is
            // stored when this runs.
            updateToolbar();
            updateToolsInFavScreen();
            updateCount(item.getPID());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the toolbar with the stored title bar color and, on Lollipop and later, the status
     * bar with Utils.darker of that color.
     */
    private void updateToolbar() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(
                    Preferences.getColor(PrefType.TITLE_BAR_COLOR, this));
        }

        // Window.setStatusBarColor only exists from API 21, and the status bar color only shows
        // once the window draws system bar backgrounds, hence the flag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the status bar background:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(
                    Utils.darker(Preferences.getColor(PrefType.TITLE_BAR_COLOR, this)));
        }
    }


    /**
     * No result is handled here; location starts through the checkPermissions test in onResume
     * once the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Views are matched by identity against the two fields set in onCreate; the favorites button
     * opens the start-side drawer.
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v == mButtonFav) {
            drawer.openDrawer(Gravity.START);
        }
    }

    /**
     * Does nothing offline. Online, the SchedulingService sync with a cancelable progress dialog
     * runs only when both preferences are true, while setHomeScreenSyn(true) is called in every
     * online case.
     */
    private void sync() {
        if (NetworkConnection.isNetworkAvailable(this)) {
            if (Preferences.getBoolean(
                    Preferences.PrefType.IS_SYNC_IN_HOME, this)
                    &&
                    Preferences.getBooleanDefultTrue(PrefType.IsDataSynOnAppLaunch,
                            this)) {
                Utils.showProgressDialogWithCanlable(this, "", "Loading...");
                Intent service = new Intent(this, SchedulingService.class);
                startService(service);
            }
            setHomeScreenSyn(true);

        }
    }

    /**
     * Asks the favorites drawer to refresh its tools, if the left drawer currently holds a
     * FavoritesFragment.
     */
    public void updateToolsInFavScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById
                (R.id.nav_view_left);
        if (fragment instanceof FavoritesFragment) {
            ((FavoritesFragment) fragment).notifyDataChangedTools();
        }
    }

    @Override
    public void onToolClicked(String pid) {
        updateToolsInFavScreen();
        updateCount(pid);
    }

    /**
     * Reads every tool for the profile from the database and turns them into a count through
     * Utils.getCount; a database error is printed and leaves the badge as it was.
     */
    public void updateCount(String pid) {
        try {
            DatabaseQueryManager queryManager = DatabaseQueryManager.getInstance(this);
            int count = Utils.getCount(queryManager.getAllTools(pid), this, pid);
            // A count of 3 shows "3" in a visible badge; 0 or any negative value empties and hides
            // it.
            if (count > 0) {
                mTextViewFavCount.setVisibility(View.VISIBLE);
                mTextViewFavCount.setText(String.valueOf(count));
            } else {
                mTextViewFavCount.setText("");
                mTextViewFavCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online only; reports an app open for the last selected business stored in preferences, with
     * no callback, so the result is not checked.
     */
    private void insertAppOpenCount() {
        if (NetworkConnection.isNetworkAvailable(this)) {

            try {
                String pid = Preferences.getString(
                        Preferences.PrefType.LAST_SELECTED_BUSINESS_PID, this);

                SoapServiceManager manager_soap =
                        SoapServiceManager.getInstance(this);
                manager_soap.insertAppOpenCount(pid, getString(R.string.app_id),
                        Installation.id(this),
                        Preferences.getString(DEVICE_ID, this), getString(R.string.device_type),
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation shown before adding a scanned business; Add reruns getFavorities with
     * isShowAlert false, so the request goes out without asking again.
     */
    private void showUrlFavAddConfirmAlert(final String uriString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage(
                getResources().getString(
                        R.string.BFavorites_AddConfirm1)
                        + " "
                        + getResources().getString(
                        R.string.general_business_name).toLowerCase()
                        + " " .toLowerCase()+
                        getResources().getString(
                                R.string.BFavorites_AddConfirm2));
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                dialog.dismiss();
                getFavorities(uriString, false);
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Validates a profile link and adds the business it names; a null link shows a generic error
     * dialog.
     */
    public void getFavorities(final String strUri, boolean isShowAlert) {

        if (strUri != null) {
            DatabaseQueryManager manager =
                    DatabaseQueryManager.getInstance(this);
            // The checks need three query parameters, e.g. a query of
            // ProfileID=12&VerticalCode=...&PPID=7 gives pid "12" and PPID "7".
            Uri uri = Uri.parse(strUri);
            String pid = uri.getQueryParameter("ProfileID");
            String vCode = uri.getQueryParameter("VerticalCode");
            String PPID = uri.getQueryParameter("PPID");
            String errmsg = Preferences.getString(PrefType.QrCodeInvalidMsg, getApplicationContext());

            // A second spelling of the vertical code parameter is also accepted, and used only
            // when the first is absent.
            if (vCode == null) {
                vCode = uri.getQueryParameter("VertycalCode");
            }
            if (vCode == null) {
                Utils.showDialog(this,errmsg);
            } else {
                // The vertical code must equal the app's pvcode resource, ignoring case; a missing
                // or different code shows the stored invalid-code message.
                if (!vCode.equalsIgnoreCase(getString(R.string.pvcode))) {
                    Utils.showDialog(this,errmsg);
                } else {

                    //The URL must carry the parent profile id as 'PPID' query parameter
                    if (pid != null) {
                        // Both a missing PPID and one that does not match the database parent pid,
                        // compared ignoring case, show the same invalid-code message.
                        if(PPID==null){
                            Utils.showDialog(this,errmsg);
                        }else {
                            if (!manager.getParentPid().equalsIgnoreCase(PPID)) {
                                Utils.showDialog(this,errmsg);
                            } else {
                                // A business already in the database is not fetched again; the
                                // stored agency-exists message is shown instead.
                                if (!manager.isBusinessExists(pid)) {
                                    if (isShowAlert) {
                                        showUrlFavAddConfirmAlert(strUri);
                                    } else {
                                        // Offline, no request is made; a retry dialog offers to
                                        // run this method again with the same link.
                                        if (NetworkConnection.isNetworkAvailable(this)) {
                                            Utils.showProgressDialogWithCanlable(this, "", "Loading...");
                                            SoapServiceManager soapServiceManager =
                                                    SoapServiceManager.getInstance(this);
                                            // The profile id is trimmed before the request, so
                                            // spaces around the ProfileID value do not reach the
                                            // server.
                                            soapServiceManager.getFavoritiesProfileDetails(pid.trim(),
                                                    Preferences.getString(DEVICE_DENSITY, this),
                                                    getString(R.string.device_type),
                                                    Preferences.getDeviceID(this),
                                                    Installation.id(this),
                                                    getString(R.string.app_id),
                                                    new NetworkCallback<java.lang.Object>() {
                                                        @Override
                                                        public void onSuccess(java.lang.Object object) {
                                                            // A response that cannot be parsed into a Company
                                                            // gives null, which is handled below by hiding the
                                                            // progress dialog and offering a retry.
                                                            Company company = Company.collectionXMLByCompany(
                                                                    object, HomeActivity.this);
                                                            if (company != null) {
                                                                // The new profile becomes the last selected business
                                                                // before it is saved, so later reads of that
                                                                // preference point to it.
                                                                Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID,
                                                                        company.getPID(), HomeActivity.this);
                                                                DatabaseQueryManager.getInstance(HomeActivity.this).insertBusiness(company);
                                                                // Registers this device for the new profile; when
                                                                // the server reports success, that call also sends
                                                                // the app-open count.
                                                                insertProfileDetails(company);
                                                                Toast.makeText(getApplicationContext(),
                                                                        getString(R.string.general_business_name) + " added successfully to favorites list.",
                                                                        Toast.LENGTH_LONG).show();
                                                                // Announces the new business with the Company object
                                                                // and load_home_screen set to true, using a
                                                                // system-wide broadcast.
                                                                Intent intent_new_fav = new Intent(
                                                                        "custom.intent.action.fav.added");
                                                                intent_new_fav.putExtra(
                                                                        "com.logictreeit.uspdhub.new.business",
                                                                        company);
                                                                intent_new_fav.putExtra("load_home_screen",
                                                                        true);
                                                                sendBroadcast(intent_new_fav);
                                                                Preferences.add(PrefType.IS_FIRST_SYNC_ROCKLINPD,
                                                                        true,
                                                                        HomeActivity.this);

                                                                // Starts a sync for just this profile, marked as
                                                                // coming from the home screen; the progress dialog
                                                                // is not hidden on this path.
                                                                Intent service = new Intent(HomeActivity.this, SchedulingService.class);
                                                                service.putExtra(BundleUtils.KEY_SYNC_FROM_HOME, true);
                                                                service.putExtra("com.jalbevo.uspdhub.pid", company.getPID());
                                                                startService(service);
                                                            } else {
                                                                // The progress dialog is hidden first so the retry
                                                                // dialog is not covered by it.
                                                                Utils.hideProgressDialog();
                                                                showUriRetryAlert(strUri, "Something went wrong, please try again.");
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String errorMessge) {
                                                            Utils.hideProgressDialog();
                                                            Utils.showDialog(HomeActivity.this, errorMessge);
                                                        }

                                                        @Override
                                                        public void onRunable(Runnable runnable) {

                                                        }
                                                    });
                                        } else {
                                            showUriRetryAlert(strUri, "Please check your network connection.");
                                        }
                                    }
                                } else {
                                    Utils.showDialog(this,
                                            Preferences.getString(PrefType.AgencyExistMsg,
                                                    getApplicationContext()));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Utils.showDialog(this, "Something went wrong, Please try again later.");
        }
    }

    /**
     * Adds a business from a raw SOAP response. It does the same save, register, broadcast and
     * sync steps as getFavorities' success path, but checks for a duplicate after parsing rather
     * than before the request.
     */
    private void parseXmlObj(java.lang.Object object) {

        Company company = Company.collectionXMLByCompany(object, this);
        if (company != null) {
            DatabaseQueryManager manager = DatabaseQueryManager.getInstance(
                    this);
            // A profile already stored is reported with the agency-exists message and is not
            // inserted again.
            if (manager.isBusinessExists(company.getPID())) {
                Utils.showDialog(
                        this,
                        Preferences.getString(PrefType.AgencyExistMsg,
                                getApplicationContext()));
            } else {
                Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID,
                        company.getPID(), this);
                manager.insertBusiness(company);
                insertProfileDetails(company);
                Intent intent_new_fav = new Intent(
                        "custom.intent.action.fav.added");
                intent_new_fav.putExtra(
                        "com.logictreeit.uspdhub.new.business",
                        company);
                intent_new_fav.putExtra("load_home_screen",
                        true);
                sendBroadcast(intent_new_fav);
                Preferences.add(PrefType.IS_FIRST_SYNC_ROCKLINPD,
                        true, this);

                Intent service = new Intent(this, SchedulingService.class);
                service.putExtra(BundleUtils.KEY_SYNC_FROM_HOME, true);
                service.putExtra("com.jalbevo.uspdhub.pid", company.getPID());
                startService(service);
            }
        } else {
            // An unparseable response is treated as an invalid QR code rather than a network
            // error.
            Utils.hideProgressDialog();
            Utils.showDialog(
                    this,
                    Preferences.getString(PrefType.QrCodeInvalidMsg,
                            getApplicationContext()));
        }
    }

    /**
     * Shows a Retry and Cancel dialog with the given message; Cancel has an empty handler, so it
     * only closes the dialog.
     */
    private void showUriRetryAlert(final String uri, String msg) {
        AppDialog.newInstance("", msg,
                "Retry", "Cancel",
                new AppDialog.onAppDialogkListenr() {
                    @Override
                    public void onPostiveButtonClick() {
                        // The retry skips the confirmation step, because isShowAlert is false, and
                        // repeats all link checks before any new request.
                        getFavorities(uri, false);
                    }

                    @Override
                    public void onNativeButtonClick() {

                    }
                }).show(getSupportFragmentManager(), "Error Dialog");
    }

    /**
     * Asks the server to resolve a QR code link into profile details, sending the app's vertical
     * code and device data with a fixed version string, and passes a successful result to
     * parseXmlObj.
     */
    private void getProfileDetailsByQRCodeUrls(String uriStr) {
        Utils.showProgressDialogWithCanlable(this, "", "Loading...");
        SoapServiceManager soapServiceManager =
                SoapServiceManager.getInstance(this);
        soapServiceManager.getProfileDetailsByQRCodeUrls(uriStr,
                getResources().getString(R.string.pvcode),
                Preferences.getDeviceID(this),
                getResources().getString(R.string.app_id),
                Preferences.getString(DEVICE_DENSITY, this),
                getResources().getString(R.string.device_type),
                Installation.id(this),
                "2.8.2",
                new NetworkCallback<java.lang.Object>() {
                    @Override
                    public void onSuccess(java.lang.Object object) {
                        parseXmlObj(object);
                    }

                    @Override
                    public void onFailure(String errorMessge) {
                        Utils.hideProgressDialog();
                        Utils.showDialog(HomeActivity.this, errorMessge);
                    }

                    @Override
                    public void onRunable(Runnable runnable) {

                    }
                });
    }

    /**
     * Registers this device and app installation for the company's profile; failures and
     * non-success replies are silently ignored.
     */
    private void insertProfileDetails(final Company company) {

        final SoapServiceManager manager_soap =
                SoapServiceManager.getInstance(this);
        manager_soap.insertBusinessDetails(
                company.getPID(),
                Preferences.getString(DEVICE_ID, this),
                getResources().getString(R.string.device_type),
                company.getPName(),
                getResources().getString(R.string.app_id),
                Installation.id(this), Utils.getAppVersion(this),
                new NetworkCallback<java.lang.Object>() {
                    @Override
                    public void onSuccess(java.lang.Object object) {
                        if (object != null) {
                            try {

                                // The cast is inside the try, so a response of another type is
                                // caught and printed instead of crashing the callback.
                                SoapObject soapObject = (SoapObject)
                                        object;
                                // The reply counts as successful only when it has an
                                // InsertAppDeviceDetailsResult property and its first property's
                                // text equals "success", ignoring case.
                                if (soapObject.hasProperty("InsertAppDeviceDetailsResult")) {
                                    if (soapObject.getProperty(0).toString
                                            ().equalsIgnoreCase("success")) {
                                        insertAppOpenCount();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessge) {

                    }

                    @Override
                    public void onRunable(Runnable runnable) {

                    }
                });
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted.
     */
    private void clearNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Only fine location is checked; coarse location alone counts as not granted.
     */
    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }


}
