/*
 * Shows a company's home screen: a header built from the Company in the arguments, a banner pager
 * that advances on a timer, and a paged strip of tools that slides up over the header in three
 * steps. Tools come from the local database when stored for the company's PID, otherwise from a
 * network request through SoapServiceManager whose result is saved back; both paths end in
 * bindToHlistView. Tapping a tool goes through setFragment, which starts a call, an activity or a
 * maps action, or swaps a child fragment into the details container. A receiver registered in
 * onCreate and unregistered in onDestroy reloads the details, banner and tools after an auto-sync
 * broadcast.
 */
package com.jalbevo.uspdhub.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.ContactUsActivity;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.activities.PasscodeActivity;
import com.jalbevo.uspdhub.adapter.BannerAdapter;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.SearchHelpContentActivity;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPagerAdapter;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.BannerAds;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.AppDialog;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.CommonDialog;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Locale;

public class HomeFragment extends BaseFragment implements DbQueryCallback<Object>, View.OnClickListener, View.OnTouchListener, BannerAdapter.OnBannerAdsClickListener {
    private static final String LOG_TAG = "HomeFragment";
    /**
     * Request code for PasscodeActivity; onActivityResult matches it to open the protected tool on
     * success or to clear the tool highlight on cancel.
     */
    private static final int PASSCODE_REQUEST_CODE = 10010;
    /**
     * Index of the last tool passed to setFragment; the sync receiver sets it back to -1 when new
     * content arrives for this company.
     */
    private int previousToolSlectedPos = -1;
    /**
     * Both start as "0" and are overwritten in getLocation with the device position held by
     * AppController before the directions URL is built.
     */
    private String str_lattitude = "0";
    private String str_longitude = "0";
    /**
     * Upper-cased ID of the tool last opened by setFragment. It is shared statically and prefixes
     * event names, e.g. tool ID "CallTab" gives "CALLTAB_VIEW" and "CALLTAB_DIALED".
     */
    public static String TAB_NAME = "";
    /**
     * Broadcast action that AutoSyncCompleteReceiver listens for; its optional boolean extra
     * "updateAll" decides whether the tool list is checked for new content.
     */
    public static final String ACTION_AUTOSYNC_COMPLETED_INTENT = "custom.intent.action.autosync_completed";

    private View headerView;
    private ImageView img_profile_long_logo, img_profile_logo, img_profile_bg;
    private TextView textViewProfileName, textViewProfileAddress, textViewCity, textViewEmergency, tv_tools_errorText;

    private ProgressBar progressBar_tools;
    private List<Tool> list_tools;
    private OnToolsClickListener mToolsClickListener;

    private JazzyViewPager jazzyPager, bannerPager;
    private JazzyViewPagerAdapter adapter;
    private View btn_left_arrow, btn_right_arrow;
    private CirclePageIndicator mIndicator;
    private ImageButton imgBtn_handle;
    private FrameLayout  fl_home_detials_conatainer;
    /**
     * Static, so it is true between onResume and onPause of whichever instance set it last.
     */
    public static boolean isHomeFragmentVisible;
    private ContactUsFragment mConatctUsFragment;
    private PSCFragmentNew mPscFragmentNew;
    private AutoSyncCompleteReceiver completeReceiver;
    private boolean isFromPushNotifications;
    private boolean isFromForeGroundNoti;
    private String pushId = "";

    /**
     * Positions of the tools panel. Taps on the handle in onClick cycle them CLOSED,
     * PARTIAL_OPENED, FULLY_OPENED, then back to CLOSED; setFragment also moves PARTIAL_OPENED to
     * FULLY_OPENED when a tool is opened.
     */
    private enum SliderStatus {
        PARTIAL_OPENED, FULLY_OPENED, CLOSED
    }

    private SliderStatus sliderStatus = SliderStatus.CLOSED;
    /**
     * Position of the tool last opened through setFragment; showSurveyBackDialog reopens this tool
     * after the survey is left.
     */
    private int currnetToolPos = 0;
    /**
     * Target size for the background image. These defaults are used until the pre-draw listener in
     * bindToViews records the measured size of img_profile_bg.
     */
    int finalHeight = 1100, finalWidth = 720;
    private LinearLayout linearLayout, rootlayout, main;
    private Animation animationUp;
    /**
     * Position of the last tapped tool. It starts at 0. bindToHlistView restores its page after a
     * rebind, a passcode success reopens it, and onResume checks it for the passcode-protected
     * tool.
     */
    private int tool_last_item_selected_pos = 0;
    /**
     * Set when an auto-sync broadcast arrives and cleared when a push-notification launch opens
     * the notifications tool.
     */
    private boolean isFromDataSync;
    /**
     * True when tools were found in the database in onCreate or new synced content was found.
     * findViews shows the offline retry text only while this is false and there is no network.
     */
    private boolean isToolsExistInDb;

    private Handler mHandler;
    private List<BannerAds> mBannerAdsList;

    private BannerAdapter mBannerAdapter;
    /**
     * Delay in milliseconds between banner page changes, so a new banner shows every four seconds.
     */
    private int mInterval = 4000;

    /**
     * Stores the company under BundleUtils.KEY_COMPANY. onCreate reads it back, along with the
     * optional push-notification keys that a caller may add to the same bundle.
     */
    public static HomeFragment getInstance(Company company) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY,
                company);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The activity cast here is used later by updateCountInHomeAndFavScreen to pass the
            // company PID back to the host.
            mToolsClickListener = (OnToolsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showPrivateModuleAlert(getActivity());
        Bundle mBundle = getArguments();
        // The arguments are read without a null check, so the fragment relies on being built
        // through getInstance, which always sets a bundle; mCompany and database_query_manager
        // come from BaseFragment.
        mCompany = mBundle.getParcelable(BundleUtils.KEY_COMPANY);
        // The foreground flag is read only when the push key is present; otherwise both stay false
        // and the panel opens with its normal animation.
        if (mBundle.containsKey(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS)) {
            isFromPushNotifications = mBundle.getBoolean(BundleUtils.KEY_FROM_PUSH_NOTIFICATIONS);
            isFromForeGroundNoti = mBundle.getBoolean(BundleUtils.KEY_PUSH_FOREGROUND, false);
        }
        pushId = mBundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, "");
        // Locally stored tools load asynchronously and arrive in onQueryCompleted; otherwise a
        // network request is sent. With no network nothing is fetched here and findViews shows a
        // retry message. Views do not exist yet at this point, which is why
        // callSelectedToolsServiceCall null-checks its widgets.
        if (mCompany != null && database_query_manager.isToolsExits(mCompany.getPID())) {
            getTools(mCompany.getPID());
            isToolsExistInDb = true;
        } else {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                callSelectedToolsServiceCall();
            }
        }

        // The receiver is registered on the host activity here and unregistered in onDestroy, so
        // the two calls must stay paired. mHandler has to exist before setBanner runs in onResume,
        // which comes after onCreate.
        registerReciver();
        mHandler = new Handler();

        deleteOlderEvetns();

        insertAppOpenCount();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Help content is keyed in preferences by its last publish date. The first time a date is seen
     * it is marked as seen, the home opt-out flag is reset to false and the help screen opens. For
     * a date already seen, the screen opens only while the opt-out flag is still false.
     */
    private void showHelpContent() {
        database_query_manager.fetchHelpContent(Constants.FETCH_HELP_CONTENT,
                new DbQueryCallback<Object>() {

                    @Override
                    public void onQueryResultsFailed(int requestCode, String message) {

                    }

                    @Override
                    public void onQueryCompleted(int requestCode, Object result) {

                        if (result != null && result instanceof HelpContent) {

                            HelpContent helpContent = (HelpContent) result;
                            if (!Preferences.getBoolean(helpContent.getLastPublishDate(), getActivity())) {

                                Preferences.add(helpContent.getLastPublishDate(), true, getActivity());
                                Preferences.add(PrefType.HELP_CONTENT_DONT_SHOW_HOME, false, getActivity());
                                Intent contentIntent = new Intent(getActivity(), SearchHelpContentActivity.class);
                                contentIntent.putExtra("HomeHelp", "");
                                startActivity(contentIntent);

                            } else {
                                if (!Preferences.getBoolean(PrefType.HELP_CONTENT_DONT_SHOW_HOME,
                                        getActivity())) {
                                    Intent contentIntent = new Intent(getActivity(), SearchHelpContentActivity.class);
                                    contentIntent.putExtra("HomeHelp", "");
                                    startActivity(contentIntent);
                                }
                            }
                        }

                    }

                }, "HomeHelp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        // Without a company no layout is inflated and null is returned, so nothing is shown and
        // findViews never runs.
        if (mCompany == null) {

        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container,
                    false);
            findViews(rootView);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Banners are reloaded on every resume because onPause stops the banner task.
        isHomeFragmentVisible = true;
        setBanner();
        try {
            // Returning to the screen while the passcode-protected tool is shown clears the
            // details area, so the passcode must be entered again to see it. If the tool list is
            // not loaded yet, the lookup throws and the exception is only printed.
            if (tool_last_item_selected_pos > -1) {
                Tool tool = list_tools.get(tool_last_item_selected_pos);
                if(tool.getID().equalsIgnoreCase("PrivateCallAddOnsTab")
                        && Preferences.getBoolean(Preferences.PrefType.IS_PASSCODE_ON_OFF, getActivity())){
                    changeToolsFragment(EmptyFragment.getInstance());
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @SuppressWarnings("deprecation")
    private void findViews(View rootView) {

        try {
            // The whole body is one try block, so an exception partway through leaves the
            // remaining views unwired and skips the header bind and panel opening.
            rootView.setBackgroundColor(Preferences.getColor(PrefType.APP_BG_COLOR, getActivity()));

            progressBar_tools = (ProgressBar) rootView.findViewById(R.id.progressBar_tools);

            bannerPager = (JazzyViewPager) rootView.findViewById(R.id.banner_viewpager);
            // Every touch is consumed, so banners cannot be swiped by hand; mBannerRunable moves
            // the pages instead.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            headerView = rootView.findViewById(R.id.business_header_home);
            img_profile_long_logo = (ImageView) rootView.findViewById(R.id.imageView_profileLogo_Long_home);
            img_profile_logo = (ImageView) rootView.findViewById(R.id.imageView_profileLogo);
            textViewProfileName = (TextView) rootView.findViewById(R.id.textView_ProfileName);
            textViewProfileAddress = (TextView) rootView.findViewById(R.id.textView_ProfileAddress);
            textViewCity = (TextView) rootView.findViewById(R.id.textView_City);
            textViewEmergency = (TextView) rootView.findViewById(R.id.textView_emergency);
            tv_tools_errorText = (TextView) rootView.findViewById(R.id.tv_tools_errorText);
            // Tapping the error text sends the network request for tools again.
            tv_tools_errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSelectedToolsServiceCall();
                }
            });
            img_profile_bg = (ImageView) rootView.findViewById(R.id.img_profile_bg);


            imgBtn_handle = (ImageButton) rootView.findViewById(R.id.img_handle);
            imgBtn_handle.setOnClickListener(this);
            imgBtn_handle.setOnTouchListener(this);
            jazzyPager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);


            jazzyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    try {
                        // The left arrow shows on any page after the first, and the right arrow
                        // hides when the selected page is the adapter's last one.
                        if (position > 0) {
                            btn_left_arrow.setVisibility(View.VISIBLE);
                        } else {
                            btn_left_arrow.setVisibility(View.GONE);
                        }
                        if (position == jazzyPager.getAdapter().getCount() - 1) {
                            btn_right_arrow.setVisibility(View.GONE);
                        } else {
                            btn_right_arrow.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });


            mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
            mIndicator.setFillColor(Preferences.getInt(PrefType.TITLE_BAR_COLOR, getActivity()));

            fl_home_detials_conatainer = (FrameLayout) rootView.findViewById(R.id.details_container);
            fl_home_detials_conatainer.setBackgroundColor(Preferences.getColor(PrefType.APP_BG_COLOR, getActivity()));

            linearLayout = (LinearLayout) rootView.findViewById(R.id.items_partial);
            rootlayout = (LinearLayout) rootView.findViewById(R.id.rootlayout);

            main = (LinearLayout) rootView.findViewById(R.id.main);
            // 8 is the value of View.GONE, so the panel starts hidden until the slider opens it.
            main.setVisibility(8);

            // Played on rootlayout by fullyOpen.
            animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_chaitu);

            btn_left_arrow = rootView.findViewById(R.id.button_left_arrow);
            btn_right_arrow = rootView.findViewById(R.id.button_right_arrow);
            btn_left_arrow.setOnClickListener(this);
            btn_right_arrow.setOnClickListener(this);

            // A non-empty slider image URL stored in preferences replaces the handle's image.
            if(!Preferences.getString(Preferences.PrefType.Slider, getActivity()).equalsIgnoreCase("")){
                ImageLoader.getInstance().displayImage(Preferences.getString(Preferences.PrefType.Slider,getActivity()),
                        imgBtn_handle,Utils.configureOptions());
            }

            // Tapping the header or the long logo acts like tapping the handle, moving the slider
            // one step.
            rootView.findViewById(R.id.business_header_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgBtn_handle.performClick();
                }
            });

            img_profile_long_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgBtn_handle.performClick();
                }
            });

            bindToViews(mCompany);
            // With no stored tools and no network, onCreate made no request, so the spinner is
            // hidden and a retry text is shown; tapping it calls callSelectedToolsServiceCall.
            if (!isToolsExistInDb && !NetworkConnection.isNetworkAvailable(getActivity())) {
                if (progressBar_tools != null) {
                    progressBar_tools.setVisibility(View.GONE);
                }
                if (tv_tools_errorText != null) {
                    tv_tools_errorText.setVisibility(View.VISIBLE);
                }
                tv_tools_errorText.setText(getString(R.string.no_network_connection) + "\n tap to retry");
            }

            // A push-notification launch opens the panel fully at once, so the notifications tool
            // chosen in bindToHlistView is visible. Otherwise openToolsView moves the panel from
            // CLOSED to PARTIAL_OPENED.
            if (isFromPushNotifications) {
                fullyOpenWithOutAnimation();
            } else {
                openToolsView();
            }

           insertBusinessDetails(mCompany);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openToolsView() {
        // The click is posted 300 ms later so it runs after layout, and it goes through onClick
        // just like a user tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgBtn_handle.performClick();
            }
        }, 300);
    }

    /**
     * Shows the spinner, hides the error text, then asks the server for the company's tools,
     * sending device density, app ID, device type, device ID and installation ID; the answer
     * arrives in toolsCallback.
     */
    private void callSelectedToolsServiceCall() {
        if (progressBar_tools != null) {
            progressBar_tools.setVisibility(View.VISIBLE);
        }
        if (tv_tools_errorText != null) {
            tv_tools_errorText.setVisibility(View.GONE);
        }
        SoapServiceManager manager = SoapServiceManager.getInstance(getActivity());
        manager.getSelectedTools(mCompany.getPID(), Preferences.getString(PrefType.DEVICE_DENSITY, getActivity()),
                getResources().getString(R.string.app_id), "Surveys", getString(R.string.device_type),
                Preferences.getString(PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), toolsCallback);
    }

    private void getTools(String profileId) {
        database_query_manager.fetchTools(Constants.FETCH_BUSINESS_TOOLS, this, profileId);
    }

    /**
     * Handles the network tool list. A parsed non-empty list is bound and written to the database.
     * An empty list, or a detached fragment, shows the no-tools text, while a null result or a
     * failure shows the retry text; both texts resend the request when tapped. Exceptions, such as
     * widgets not yet created, are caught and printed.
     */
    NetworkCallback<Object> toolsCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object result) {
            try {
                progressBar_tools.setVisibility(View.GONE);
                if (result != null) {
                    // Tool.collectionXML turns the raw response into Tool objects for this
                    // company.
                    list_tools = Tool.collectionXML(result, mCompany.getPID(), getActivity());

                    if (list_tools == null || list_tools.isEmpty() || getActivity() == null) {
                        tv_tools_errorText.setText("There are no tools available. \n Tap to refresh");
                        tv_tools_errorText.setVisibility(View.VISIBLE);
                    } else {
                        tv_tools_errorText.setVisibility(View.GONE);
                        bindToHlistView(list_tools);
                        // Saving after binding lets the next onCreate find the tools locally and
                        // skip the network.
                        database_query_manager.insertOrUpdateTools(list_tools, false);
                    }
                } else {
                    tv_tools_errorText.setText("Error \n Tap to retry");
                    tv_tools_errorText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runable) {

        }

        @Override
        public void onFailure(String errorMessge) {
            try {
                progressBar_tools.setVisibility(View.GONE);
                tv_tools_errorText.setText("Error \n Tap to retry");
                tv_tools_errorText.setVisibility(View.VISIBLE);
                Utils.showCustomToast(getActivity(), errorMessge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onQueryCompleted(int requestCode, Object result) {

        if (result != null) {
            switch (requestCode) {
                case Constants.FETCH_BUSINESS_TOOLS:
                    try {

                        if (result instanceof List) {
                            list_tools = (List<Tool>) result;
                            if (list_tools == null || list_tools.isEmpty()) {
                                progressBar_tools.setVisibility(View.GONE);
                            } else {
                                bindToHlistView(list_tools);
                                updateCountInHomeAndFavScreen();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * Builds a new adapter over the list on every call and reattaches the indicator. The page of
     * the last selected tool is kept. Page indices use integer division by four, so tool 9 lands
     * on page 2 and Math.round receives a value that is already whole.
     */
    private void bindToHlistView(List<Tool> list) {
        try {
            progressBar_tools.setVisibility(View.GONE);
            jazzyPager.setVisibility(View.VISIBLE);
            list_tools = list;

            adapter = new JazzyViewPagerAdapter(getActivity(), list);
            jazzyPager.setAdapter(adapter);
            mIndicator.setViewPager(jazzyPager);
            // More than four tools means more than one page, so the right arrow starts visible.
            if (list_tools.size() > 4) {
                btn_right_arrow.setVisibility(View.VISIBLE);
            }
            if (tool_last_item_selected_pos != 0 && list.size() > tool_last_item_selected_pos) {
                jazzyPager.setCurrentItem(Math.round(tool_last_item_selected_pos / 4));
            }

            adapter.setOnItemClick(new JazzyViewPagerAdapter.onItemClickListener() {

                // While a survey question screen is open, a tap only asks for confirmation. The
                // passcode-protected tool with the passcode on is deferred to PasscodeActivity and
                // opened in onActivityResult. Contact, tips and directions start an activity or
                // action without highlighting the tool. Every other tool is opened and
                // highlighted, and the adapter is set again so the highlight draws while the pager
                // stays on that tool's page.
                @Override
                public void onItemCilcked(int pos) {
                    mPscFragmentNew = null;
                    Tool tool = list_tools.get(pos);
                    if (HomeActivity.isINSurveyQuesFrg) {
                        showSurveyBackDialog();
                    } else if(tool.getID().equalsIgnoreCase("PrivateCallAddOnsTab")
                            && Preferences.getBoolean(Preferences.PrefType.IS_PASSCODE_ON_OFF, getActivity())) {
                        Utils.setHomeScreenSyn(false, getActivity());
                        tool_last_item_selected_pos = pos;
                        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class).putExtra(BundleUtils.KEY_PASSCODE_FORGOT_PID, mCompany.getPID()), PASSCODE_REQUEST_CODE);
                    }else if (tool.getID().equalsIgnoreCase("ContactTab") || tool.getID().equalsIgnoreCase("TipsTab")
                            || tool.getID().equalsIgnoreCase("DirectionsTab")) {
                        setFragment(pos);
                        tool_last_item_selected_pos = pos;

                    } else {
                        tool_last_item_selected_pos = pos;
                        setFragment(pos);
                        adapter.setSelectedIndex(pos);
                        jazzyPager.setAdapter(adapter);
                        jazzyPager.setCurrentItem(Math.round(pos / 4));
                        mIndicator.setViewPager(jazzyPager);
                    }
                }
            });

            // After a push-notification launch the notifications tool is opened once. Both flags
            // are cleared after the loop, so later rebinds such as after a sync keep the user's
            // choice; if no tool has that ID, nothing opens.
            if (isFromForeGroundNoti || isFromPushNotifications) {
                isFromDataSync = false;
                Tool toolTemp;
                for (int i = 0; i < list.size(); i++) {
                    toolTemp = list.get(i);
                    if (toolTemp.getID().equalsIgnoreCase("NotificationsTab")) {
                        setFragment(i);
                        adapter.setSelectedIndex(i);
                        jazzyPager.setAdapter(adapter);
                        jazzyPager.setCurrentItem(Math.round(i / 4));
                        mIndicator.setViewPager(jazzyPager);
                        break;
                    }
                }

                isFromPushNotifications = false;
                isFromForeGroundNoti = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tool at position. Call, contact, tips and directions start a dialog, activity or
     * maps action and put an empty fragment in the details area. Other listed IDs swap in their
     * own fragment, with clearCount run before and after the swap. Add-ons key it by user module
     * ID, alone or with a prefix. An unlisted ID changes no fragment but still updates TAB_NAME
     * and the slider. An out-of-range position throws and is only printed.
     */
    protected void setFragment(int position) {
        try {
            if (list_tools != null && !list_tools.isEmpty()) {

                if (mConatctUsFragment != null && mConatctUsFragment.isVisible()) {
                    mConatctUsFragment.hideKeyboard();
                }
                Tool tool = list_tools.get(position);
                // TAB_NAME is set before the branches so the event names in call,
                // onRequestPermissionsResult and getLocation use this tool.
                String toolName = tool.getID().toUpperCase();

                TAB_NAME = toolName;
                currnetToolPos = position;
                if (tool.getID().equalsIgnoreCase("CallTab")) {
                    call();
                    changeToolsFragment(EmptyFragment.getInstance());
                    FlurryUtils.createEvent(TAB_NAME + "_VIEW");

                } else if (tool.getID().equalsIgnoreCase("ContactTab")) {

                    changeToolsFragment(EmptyFragment.getInstance());
                    Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                    intent.putExtra(BundleUtils.KEY_COMPANY, mCompany);
                    intent.putExtra(BundleUtils.KEY_TOOLS_TITLE, tool.getName());
                    intent.putExtra(BundleUtils.KEY_TOOLS_IMG_URL, tool.getIconSelected());
                    intent.putExtra(BundleUtils.KEY_TOOLS_SOURCETYPE, "M");
                    startActivity(intent);

                } else if (tool.getID().equalsIgnoreCase("DirectionsTab")) {
                    showDirection();
                    changeToolsFragment(EmptyFragment.getInstance());

                } else if (tool.getID().equalsIgnoreCase("AboutUsTab")) {

                    changeToolsFragment(AboutUsAndHomeFragment.getInstance(mCompany, tool.getName(), tool.getIconSelected(), true));

                } else if (tool.getID().equalsIgnoreCase("UpdatesTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    changeToolsFragment(UpdateFragments.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());

                } else if (tool.getID().equalsIgnoreCase("SocialMediaTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    changeToolsFragment(SocailLinksFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());

                } else if (tool.getID().equalsIgnoreCase("GalleryTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    changeToolsFragment(PhotoListFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());

                } else if (tool.getID().equalsIgnoreCase("EventCalendarTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    // Only the events tool goes through changeToolsWithChildFragment. The calendar
                    // flag is true when the company's IsCalendarView string equals "true",
                    // ignoring case.
                    changeToolsWithChildFragment(EventsFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), mCompany.getIsCalendarView().toLowerCase().equalsIgnoreCase("true"), tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());

                } else if (tool.getID().equalsIgnoreCase("HomeTab")) {
                    changeToolsFragment(AboutUsAndHomeFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), false));
                } else if (tool.getID().equalsIgnoreCase("WebLinksTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    changeToolsFragment(WebLinksFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());

                } else if (tool.getID().equalsIgnoreCase("BulletinsTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    changeToolsFragment(BulletinFragments.getInstance(mCompany, tool.getName(), tool.getIconSelected(),
                            tool.getNoItemsMessage(), tool.getID()));
                    clearCount(tool.getProfileId(),  tool.getID());
                } else if (tool.getID().equalsIgnoreCase("NotificationsTab")) {
                    clearCount(tool.getProfileId(),  tool.getID());
                    // The push ID read in onCreate is passed on to the notifications screen.
                    changeToolsFragment(NotificationFragment.getInstance(mCompany, tool.getName(), tool.getIconSelected(),
                            tool.getNoItemsMessage(), pushId));
                    clearCount(tool.getProfileId(),  tool.getID());
                } else if (tool.getID().equalsIgnoreCase("TipsTab")) {

                    changeToolsFragment(EmptyFragment.getInstance());
                    Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                    intent.putExtra(BundleUtils.KEY_COMPANY, mCompany);
                    intent.putExtra(BundleUtils.KEY_TOOLS_TITLE, tool.getName());
                    intent.putExtra(BundleUtils.KEY_TOOLS_IMG_URL, tool.getIconSelected());
                    intent.putExtra(BundleUtils.KEY_TOOLS_SOURCETYPE, "T");
                    startActivity(intent);

                } else if (tool.getID().equalsIgnoreCase("SurveysTab")) {
                    clearCount(tool.getProfileId(), tool.getID());
                    changeSurveyToolsFragment(SurveyFragment.getInstance(mCompany, tool.getName(), tool.getIconSelected(),
                            tool.getNoItemsMessage(), tool.getDisplayOrderType()));
                    // The survey name is stored on HomeActivity so showSurveyBackDialog can name
                    // it in its question.
                    HomeActivity.surveyNAme = tool.getName();
                    clearCount(tool.getProfileId(), tool.getID());
                } else if (tool.getID().equalsIgnoreCase("AddOnTab") || tool.getID().equalsIgnoreCase("PrivateAddOnTab")) {
                    clearCount(tool.getProfileId(), tool.getUserModuleID());
                    changeToolsFragment(CustomModuleFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getUserModuleID(),tool.getID().equalsIgnoreCase("PrivateAddOnTab")));
                    clearCount(tool.getProfileId(), tool.getUserModuleID());
                } else if (tool.getID().equalsIgnoreCase("SubAppsTab")) {
                    changeToolsFragment(SubAppsFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(),tool.getID()));
                } else if (tool.getID().equalsIgnoreCase("PrivateCallAddOnsTab")) {
                    clearCount(tool.getProfileId(), "Callbutton" + tool.getUserModuleID());
                    changeToolsFragment(PrivateCallButtonAddOnsFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getUserModuleID(), false));
                    clearCount(tool.getProfileId(), "Callbutton" + tool.getUserModuleID());
                } else if (tool.getID().equalsIgnoreCase("PublicCallAddOnsTab")) {
                    clearCount(tool.getProfileId(), "PublicCallAddOnsTab" + tool.getUserModuleID());
                    changeToolsFragment(PublicCallButtonAddOnsFragment.getInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getUserModuleID(), false));
                    clearCount(tool.getProfileId(), "PublicCallAddOnsTab" + tool.getUserModuleID());
                } else if (tool.getID().equalsIgnoreCase("PrivateSmartConnectAddOnsTab")) {
                    clearCount(tool.getProfileId(), "PrivateSmartConnectAddOnsTab" + tool.getUserModuleID());
                    // The reference is kept so onClick can stop or start its camera as the panel
                    // moves, and the new screen is told whether the panel is already fully open.
                    // The item-click handler sets the reference to null before each tap.
                    mPscFragmentNew = PSCFragmentNew.newInstance(mCompany, tool.getName(),
                            tool.getIconSelected(), tool.getNoItemsMessage(), tool.getUserModuleID(),
                            false, sliderStatus == SliderStatus.FULLY_OPENED);
                    changeToolsFragment(mPscFragmentNew);
                    clearCount(tool.getProfileId(), "PrivateSmartConnectAddOnsTab" + tool.getUserModuleID());
                }

                // Opening a tool from the half-open panel raises it fully; from CLOSED or
                // FULLY_OPENED the state is left as it is.
                if (sliderStatus == SliderStatus.PARTIAL_OPENED) {
                    sliderStatus = SliderStatus.FULLY_OPENED;
                    fullyOpen();
                }
                updateCountInHomeAndFavScreen();
            }

            previousToolSlectedPos = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the company PID to the host activity through OnToolsClickListener; an exception here
     * is only printed.
     */
    private void updateCountInHomeAndFavScreen() {
        try {
            mToolsClickListener.onToolClicked(mCompany.getPID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the details area without adding to the back stack, so Back does not return to the
     * previous tool. mConatctUsFragment is dropped because the contact screen is no longer in the
     * container. changeToolsFragment and changeSurveyToolsFragment take the same steps.
     */
    public void changeToolsWithChildFragment(Fragment fragment) {
        mConatctUsFragment = null;
        clearBackStack123();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment);
        ft.commit();
    }

    public void changeToolsFragment(Fragment fragment) {
        mConatctUsFragment = null;
        clearBackStack123();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment);
        ft.commit();
    }

    /**
     * Same as changeToolsFragment, but the fragment is tagged so findFragmentByTag can find it
     * later.
     */
    public void changeToolsFragment(Fragment fragment, String TAG) {
        mConatctUsFragment = null;
        clearBackStack123();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment, TAG);
        ft.commit();
    }

    /**
     * Tags the fragment "ContactUs", the tag onActivityResult looks up to forward results, and
     * leaves mConatctUsFragment as it is.
     */
    public void changeConatcaUSTipsFragment(Fragment fragment) {
        clearBackStack123();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment, "ContactUs");
        ft.commit();
    }

    public void changeSurveyToolsFragment(Fragment fragment) {
        mConatctUsFragment = null;
        clearBackStack123();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, fragment);
        ft.commit();
    }

    @Override
    public void onQueryResultsFailed(int requestCode, String message) {
        if (message != null) {
            switch (requestCode) {
                case Constants.FETCH_BUSINESS_TOOLS:
                    Utils.showCustomToast(getActivity(), message);
                    break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode,  int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("ContactUs");
        Fragment showCustomMsgDialog = getChildFragmentManager().findFragmentByTag("showCustomMsgDialog");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (showCustomMsgDialog != null) {
            showCustomMsgDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PASSCODE_REQUEST_CODE) {
              try {
                  Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          setFragment(tool_last_item_selected_pos);
                          adapter.setSelectedIndex(tool_last_item_selected_pos);
                          jazzyPager.setAdapter(adapter);
                          jazzyPager.setCurrentItem(Math.round(tool_last_item_selected_pos / 4));
                      }
                  }, 500);
            }catch (Exception e){e.printStackTrace();}

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == PASSCODE_REQUEST_CODE) {
            resetAdapter();
        }

    }

    /**
     * Index -1 selects no tool, and setting the adapter again redraws the pages without the
     * highlight.
     */
    private void resetAdapter() {
        try {
            if(adapter != null) {
                adapter.setSelectedIndex(-1);
                jazzyPager.setAdapter(adapter);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fills the header from the company. A short logo shows the full header with logo, optional
     * address, a city line and an emergency number; otherwise only the long logo shows. The
     * background image loads in both cases, and a null company blanks the texts and logo. The Is*
     * flags are strings compared with "true"; the short-logo, address and city flags have no null
     * check, so a null there throws and is printed.
     */
    private void bindToViews(Company mCompany) {
        try {
            if (mCompany != null) {
                this.mCompany = mCompany;
                headerView.setVisibility(View.GONE);
                img_profile_long_logo.setVisibility(View.GONE);

                if (mCompany.getIsShortLogo().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                    headerView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(mCompany.getPLogo(), img_profile_logo, Utils.configureOptions());
                    textViewProfileName.setVisibility(View.GONE);
                    if (mCompany.getIsAddress().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                        textViewProfileAddress.setText(Utils.getHtmlText(mCompany.getAddress().replace("&amp;", "&")));
                        textViewProfileAddress.setVisibility(View.VISIBLE);
                    } else {
                        textViewProfileAddress.setVisibility(View.GONE);
                    }
                    // City line example: city "Springfield", state "IL" and zip "62701", all
                    // shown, give "Springfield, IL 62701". The comma is added only when the state
                    // is shown and non-empty, and a shown zip always gets a leading space, so a
                    // zip alone gives " 62701".
                    String str_city = "";
                    if (mCompany.getIsCity().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                        str_city = str_city + mCompany.getCity().trim().replace("&amp;", "&");
                        if (mCompany.getIsState() != null && mCompany.getIsState().toLowerCase(Locale.US).equalsIgnoreCase("true") && mCompany.getState().length() > 0) {
                            str_city = str_city + ", ";
                        }
                    }
                    if (mCompany.getIsState() != null && mCompany.getIsState().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                        str_city = str_city + mCompany.getState().trim().replace("&amp;", "&");
                    }
                    if (mCompany.getIsZipCode() != null && mCompany.getIsZipCode().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
                        str_city = str_city + " " + mCompany.getZipcode().trim().replace("&amp;", "&");
                    }
                    textViewCity.setText(Utils.getHtmlText(str_city));
                    if (mCompany.getIsEmergencyNumber() != null && mCompany.getIsEmergencyNumber().equalsIgnoreCase("true")) {
                        textViewEmergency.setText(Utils.getHtmlText(mCompany.getEmergencyNumber()));
                        textViewEmergency.setVisibility(View.VISIBLE);
                    } else {
                        textViewEmergency.setText("");
                        textViewEmergency.setVisibility(View.GONE);
                    }
                } else {
                    img_profile_long_logo.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(mCompany.getPLogo(), img_profile_long_logo, Utils.configureOptions());
                }


                // The pre-draw listener removes itself and records the measured size, but it runs
                // at the next draw, after targetSize below is built. The first bind therefore uses
                // the field values, 720 by 1100 at start, and later binds use the measured size.
                ViewTreeObserver vto = img_profile_bg.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        img_profile_bg.getViewTreeObserver().removeOnPreDrawListener(this);
                        finalHeight = img_profile_bg.getMeasuredHeight();
                        finalWidth = img_profile_bg.getMeasuredWidth();
                        return true;
                    }
                });
                ImageSize targetSize = new ImageSize(finalWidth, finalHeight); // result Bitmap will be fit to this size
                ImageLoader.getInstance().loadImage(mCompany.getProfile_BG(), targetSize, Utils.configureOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if(loadedImage != null) {
                            // setImageBitmap is tried first; if it throws, the bitmap is set as
                            // the view's background instead.
                            try{
                                img_profile_bg.setImageBitmap(loadedImage);
                            }catch (Exception e){
                                img_profile_bg.setBackground(new BitmapDrawable(getResources(), loadedImage));
                            }
                        }
                    }
                });

            } else {
                textViewCity.setText("");
                textViewProfileAddress.setText("");
                textViewProfileName.setText("");
                textViewEmergency.setText("");
                img_profile_logo.setImageResource(android.R.color.transparent);
                this.mCompany = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field because onRequestPermissionsResult dials the same number after the dialog
     * callback has returned.
     */
    String mobileNum = "";
    boolean durationExpired = false;

    /**
     * Strips spaces from the company's mobile number and asks for confirmation. On OK it dials at
     * once when the API is below 23 or CALL_PHONE is already held; otherwise it requests the
     * permission and onRequestPermissionsResult finishes the call. Without a company the number
     * keeps its last value, empty at first.
     */
    private void call() {
        if (mCompany != null) {
            mobileNum = mCompany.getMobileNumber();
            mobileNum = mobileNum.replaceAll(" ", "");
        }
        CommonDialog commonDialog = null;
        commonDialog = CommonDialog.newInstance("",
                "Are you sure you want to call " + mobileNum + "?", "OK", false);
        commonDialog.show(getActivity().getSupportFragmentManager(),"CallDialog");
        commonDialog.setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListenr() {
            @Override
            public void onPostiveButtonClick() {
                if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequest.PHONE_CALL);
                } else {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mobileNum)));
                    FlurryUtils.createEvent(TAB_NAME + "_DIALED");
                }
                // Utils.setHomeScreenSyn(false) is called each time the fragment hands control to
                // another screen: here, before the passcode screen, the location permission
                // request and banner links.
                Utils.setHomeScreenSyn(false, getActivity());
            }
        });

    }

    private void showDirection() {
        requestLocationPermission();
    }

    /**
     * The handle cycles the slider; when mPscFragmentNew is set, its camera stops on partial open
     * and on close and starts on full open. The arrows move one pager page with smooth scrolling.
     * The left arrow stops at page 0; the right one moves only while the next index is below the
     * tool count.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBtn_handle) {
            if (sliderStatus == SliderStatus.CLOSED) {
                sliderStatus = SliderStatus.PARTIAL_OPENED;
                partialOpen();
                if (mPscFragmentNew != null) {
                    mPscFragmentNew.stopCamera();
                }
            } else if (sliderStatus == SliderStatus.PARTIAL_OPENED) {
                sliderStatus = SliderStatus.FULLY_OPENED;
                fullyOpen();
                if (mPscFragmentNew != null) {
                    mPscFragmentNew.startCamera();
                }
            } else if (sliderStatus == SliderStatus.FULLY_OPENED) {
                sliderStatus = SliderStatus.CLOSED;
                close();
                if (mPscFragmentNew != null) {
                    mPscFragmentNew.stopCamera();
                }
            }
        } else if(v == btn_left_arrow) {
            int pos = jazzyPager.getCurrentItem()-1;
            if(pos >= 0) {
                jazzyPager.setCurrentItem(pos,true);
            }

        } else if(v == btn_right_arrow) {
            int pos = jazzyPager.getCurrentItem()+1;
            if(list_tools != null && pos < list_tools.size()) {
                jazzyPager.setCurrentItem(pos,true);
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces; it receives the company PID after
     * tools load or a tool is opened.
     */
    public interface OnToolsClickListener {
        public void onToolClicked(String profileId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * Children fade in over 100 ms while sliding up from one of their own heights below over 500
     * ms. Each child starts a quarter of the animation length after the previous one.
     */
    public static void setLayoutAnim_slideupfrombottom(ViewGroup panel) {

        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.25f);
        panel.setLayoutAnimation(controller);

    }

    /**
     * Like setLayoutAnim_slideupfrombottom, but the fade takes 500 ms and children slide down from
     * ten of their own heights above.
     */
    public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {

        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -10.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.25f);
        panel.setLayoutAnimation(controller);
    }

    private void partialOpen() {

        firstSlideAnim();
    }


    private void fullyOpen() {

        main.setVisibility(View.VISIBLE);
        fl_home_detials_conatainer.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        rootlayout.startAnimation(animationUp);
    }

    /**
     * Used for push launches: shows the panel fully and sets FULLY_OPENED without animating and
     * without touching the handle.
     */
    private void fullyOpenWithOutAnimation() {

        main.setVisibility(View.VISIBLE);
        fl_home_detials_conatainer.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        sliderStatus = SliderStatus.FULLY_OPENED;

    }

    private void close() {
        slideDown();
    }

    /**
     * Plays the slide-up animation on the handle and the panel. Both are INVISIBLE while it runs
     * and visible again when it ends. If the animation fails to load, the exception is printed and
     * the panel stays as it was.
     */
    public void firstSlideAnim() {

        try {
            Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slideup);

            slide_up.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    main.setVisibility(View.VISIBLE);
                    imgBtn_handle.setVisibility(View.VISIBLE);

                }
            });
            imgBtn_handle.startAnimation(slide_up);
            main.startAnimation(slide_up);
            imgBtn_handle.setVisibility(View.INVISIBLE);
            main.setVisibility(View.INVISIBLE);

        } catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Moves the details container, panel and handle down over 500 ms, by the screen height minus
     * the scaled banner height, then hides the container and panel. Example: a banner measuring
     * 150 at density 2.0 gives px = 300.5, cast to 300, so on a 1920-pixel screen the views move
     * 1620 pixels. The handle is not hidden, and it returns to its place when the animation ends.
     */
    public void slideDown() {

        try {
            int dp = bannerPager.getMeasuredHeight();

            // Get the resources DisplayMetrics
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double px = dp * metrics.density + 0.5;
            int yDelta = metrics.heightPixels - (int) px;

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0,  yDelta);
            animation.setDuration(500);
            fl_home_detials_conatainer.startAnimation(animation);
            main.startAnimation(animation);
            imgBtn_handle.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fl_home_detials_conatainer.setVisibility(View.GONE);
                    main.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception e) {e.printStackTrace();}

    }

    // Show AlertDialog
    private void showSurveyBackDialog() {
        // Asks whether to stop the running survey, named from HomeActivity.surveyNAme. OK clears
        // the survey flag, pops the activity's back stack and reopens currnetToolPos, the last
        // tool opened through setFragment rather than the one just tapped. Cancel only closes the
        // dialog. The message view exists only once the dialog is shown, so the centering follows
        // builder.show().
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(HomeActivity.surveyNAme + " will be stopped, proceed?");
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        HomeActivity.isINSurveyQuesFrg = false;
                        HomeFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        setFragment(currnetToolPos);
                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog make_startDialog = builder.show();
        TextView messageText = (TextView) make_startDialog
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        make_startDialog.show();

    }

    private void registerReciver() {

        // The receiver is registered on the activity, so getActivity must be non-null when
        // onCreate calls this.
        IntentFilter ifilter_receiver = new IntentFilter(ACTION_AUTOSYNC_COMPLETED_INTENT);
        completeReceiver = new AutoSyncCompleteReceiver();
        getActivity().registerReceiver(completeReceiver, ifilter_receiver);

    }

    private void unRegisterReciever() {
        getActivity().unregisterReceiver(completeReceiver);
    }

    /**
     * Handles ACTION_AUTOSYNC_COMPLETED_INTENT. While visible it reloads the company from the
     * database, refreshes the header, restarts the banner after 5 s and reloads tools. When
     * updateAll is set and tools are stored, it also checks the comma-separated
     * UPDATED_CONTENT_PROFILEIDS list for this PID to show the new-content message; for example,
     * "12,34" with PID "34" matches. The finally block clears the list after every broadcast, so
     * each update is reported once.
     */
    class AutoSyncCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                isFromDataSync = true;
                 boolean isUpdateAll = intent.getBooleanExtra("updateAll",false);
                if (isVisible()) {
                     updateBusinessDetails();
                     restBanner();
                }

                boolean isNewContentfound = false;
                if(isVisible() && mCompany != null && isUpdateAll && database_query_manager.isToolsExits(mCompany.getPID()) ){
                    if (mCompany != null) {
                        String[] profes = Preferences.getString(PrefType.UPDATED_CONTENT_PROFILEIDS, getActivity()).split(",");
                        for (String mPid : profes) {
                            if (mCompany.getPID().equalsIgnoreCase(mPid)) {
                                isNewContentfound = true;
                                break;
                            }
                        }
                    }

                    getTools(mCompany.getPID());
                    if(isNewContentfound) {
                        isToolsExistInDb = true;
                        showPopUpWindow();
                        previousToolSlectedPos = -1;

                    }
                } else if (isVisible() && mCompany != null) {
                    getTools(mCompany.getPID());
                }
                updateCountInHomeAndFavScreen();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                Preferences.add(PrefType.UPDATED_CONTENT_PROFILEIDS,
                        "", getActivity());
            }
        }

    }

    /**
     * Shows the stored new-content message as HTML, and only while the internal notification
     * setting is on.
     */
    public void showPopUpWindow() {

        if (Preferences.getBoolean(PrefType.INERNAL_NOTIFICATION_ON_OFF, getActivity())) {
            try {
                Utils.showDialog(getActivity(), Utils.getHtmlText(Preferences.getString(PrefType.NewContentToastMsg, getActivity())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isHomeFragmentVisible = false;
        stopBannerRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReciever();
    }

    /**
     * Loads this company's banner ads from the database. A result either becomes the list on first
     * load or replaces the existing list's contents; it then gets a fresh BannerAdapter and paging
     * starts. A null result or a failed query hides the banner and stops paging.
     */
    private void setBanner() {
        if (mCompany == null || mCompany.getPID() == null) {
            return;
        }

        database_query_manager.getBannerAds(Constants.FETCH_BANNER_ADS, mCompany.getPID(), new DbQueryCallback<Object>() {
            @Override
            public void onQueryCompleted(int requestCode, Object result) {
                try {
                    if (requestCode == Constants.FETCH_BANNER_ADS) {
                        if (result != null) {
                            if (mBannerAdsList == null) {
                                mBannerAdsList = (List<BannerAds>) result;
                            } else {
                                mBannerAdsList.clear();
                                mBannerAdsList.addAll((List<BannerAds>) result);
                            }
                            mBannerAdapter = new BannerAdapter(getActivity(), mBannerAdsList, bannerPager, HomeFragment.this);
                            bannerPager.setAdapter(mBannerAdapter);
                            startBannerRepeatingTask();
                        } else {
                            hideBanner();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQueryResultsFailed(int requestCode, String message) {
                hideBanner();
            }
        });
    }

    int mBannerITemPos = 0;
    /**
     * Shows page mBannerITemPos, jumping to page 0 without animation and scrolling smoothly to
     * later pages, then advances the index and wraps it to 0 at BannerAdapter.LOOPS_COUNT. An
     * out-of-range index also resets to 0. It always posts itself again after mInterval, so it
     * keeps running until stopBannerRepeatingTask removes it.
     */
    Runnable mBannerRunable = new Runnable() {

        @Override
        public void run() {
            try {
                bannerPager.setCurrentItem(mBannerITemPos, mBannerITemPos > 0);
                mBannerITemPos++;
                if (mBannerITemPos >= BannerAdapter.LOOPS_COUNT) {
                    mBannerITemPos = 0;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                mBannerITemPos = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.postDelayed(mBannerRunable, mInterval);
        }
    };

    /**
     * The first step runs at once only when there are at least two ads, so a single ad stays
     * still. mBannerAdsList must already be set, as it is in setBanner before this is called.
     */
    void startBannerRepeatingTask() {
        bannerPager.setVisibility(View.VISIBLE);
        if (mBannerRunable != null && (mBannerAdsList.size() > 1)) {
            mBannerRunable.run();
        }
    }

    void stopBannerRepeatingTask() {
        try {
            if (mHandler != null && mBannerRunable != null) {
                mHandler.removeCallbacks(mBannerRunable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the company and device to the server only when IS_APP_DEVICE_DETAILS_INSERTED is
     * already true. No callback is given, so the reply is ignored.
     */
    private void insertBusinessDetails(Company mCompany) {
        try {
            if (Preferences.getBoolean(PrefType.IS_APP_DEVICE_DETAILS_INSERTED, getActivity())) {
                SoapServiceManager manager = SoapServiceManager.getInstance(getActivity());
                manager.insertBusinessDetails(mCompany.getPID(), Preferences.getString(PrefType.DEVICE_ID, getActivity()),
                        getString(R.string.device_type), mCompany.getPName(),
                        getString(R.string.app_id), Installation.id(getActivity()), Utils.getAppVersion(getActivity()),
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideBanner() {
        stopBannerRepeatingTask();
        bannerPager.setVisibility(View.GONE);
    }

    /**
     * Reads this company's stored events and passes a non-empty list, with the database manager,
     * to Utils.getOldEvents. mCompany must be set, because onCreate calls this before any null
     * check.
     */
    private void deleteOlderEvetns() {
        database_query_manager.fetchEvents(Constants.FETCH_EVENTS,
                new DbQueryCallback<Object>() {
                    @Override
                    public void onQueryResultsFailed(int requestCode, String message) {
                    }
                    @Override
                    public void onQueryCompleted(int requestCode, Object obj) {
                        if (obj != null && obj instanceof List) {
                            try {
                              List<Event> list = (List<Event>) obj;
                                if (list != null && !list.isEmpty()) {
                                    Utils.getOldEvents(list,database_query_manager);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, mCompany.getPID());
    }

    /**
     * Replaces mCompany with the copy now in the database. If that lookup returns null, mCompany
     * becomes null and the header is not rebound, so the receiver skips its tool reloads.
     */
    private void updateBusinessDetails(){
        try {
            if(mCompany != null) {
                mCompany = database_query_manager.getBusinessByProfileId(mCompany.getPID());
                if(mCompany != null &&  mCompany.getPID() != null) {
                    bindToViews(mCompany);
                    Activity activity = getActivity();
                    if (activity instanceof HomeActivity) {
                        HomeActivity homeActivity = (HomeActivity) activity;
                        homeActivity.updateBussineDetaisl(mCompany);
                    }
                }
            }
        } catch (Exception e) {e.printStackTrace();
        }
    }

    /**
     * Stops paging at once, then after 5 s resets to the first page and reloads banners from the
     * database.
     */
    private void restBanner() {
        stopBannerRepeatingTask();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBannerITemPos = 0;
                setBanner();
            }
        }, 5000);
    }

    /**
     * Sends the banner click to the server only when a network connection is available; nothing is
     * kept for later when offline.
     */
    private void insertBannerAdsClickCount(String bannerAdID) {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            try {
                SoapServiceManager manager = SoapServiceManager.getInstance(getActivity());
                manager.insertBannerAdsClickCount(mCompany.getPID(), getString(R.string.app_id), Installation.id(getActivity()),
                        Preferences.getString(PrefType.DEVICE_ID, getActivity()), getString(R.string.device_type), bannerAdID, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the app open against the company's own PID when IsParent is "true", otherwise against
     * its parent ID; nothing is sent when offline.
     */
    private void insertAppOpenCount(){
        boolean isConnected = NetworkConnection.isNetworkAvailable(getActivity());
        try {
            if (isConnected) {
                SoapServiceManager manager = SoapServiceManager.getInstance(getActivity());

                manager.insertAppOpenCount((mCompany.getIsParent().toLowerCase().equalsIgnoreCase("true") )
                                ? mCompany.getPID() : mCompany.getParentId(), getString(R.string.app_id),
                        Installation.id(getActivity()), Preferences.getString(PrefType.DEVICE_ID, getActivity()), getString(R.string.device_type), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBannerClick(BannerAds mBannerAds) {
        try {
            if (mBannerAds.getHyperlink_Url() != null && !mBannerAds.getHyperlink_Url().equalsIgnoreCase("")) {
                String hyperlink = mBannerAds.getHyperlink_Url().replaceAll(" ", "");
                Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hyperlink.trim()));
                internetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(internetIntent);
                Utils.setHomeScreenSyn(false, getActivity());
                insertBannerAdsClickCount(mBannerAds.getBannerAdsID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if(requestCode == Constants.PermissionRequest.PHONE_CALL){
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  ){
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mobileNum)));
                FlurryUtils.createEvent(TAB_NAME + "_DIALED");
            } else {
                Utils.showCustomToast(getActivity(),getString(R.string.call_permission_denied));
            }
        } else if (requestCode == Constants.PermissionRequest.LOCATION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    /**
     * Before API 23 the permission is granted at install, so the maps intent is opened at once.
     * The request goes through the fragment, so its result (code 0) reaches onRequestPermissionsResult
     * here, which opens the directions once the permission is granted.
     */
    private void requestLocationPermission(){
        if(Build.VERSION.SDK_INT >= 23){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utils.setHomeScreenSyn(false, getActivity());
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.LOCATION);
            }else {
                getLocation();
            }
        } else {
            getLocation();
        }
    }

    /**
     * With GPS on, opens a maps directions URL from the position held by AppController to the
     * company's coordinates and logs the tool name with the start point. With GPS off, a dialog
     * offers the location settings, started with request code 4. Returning from the settings
     * screen does not retry the directions.
     */
    private void getLocation(){
        if (LocationUtils.isGpsEnable(getActivity())) {

            AppController app = AppController.getInstance();
            str_lattitude = app.getmLatitude();
            str_longitude = app.getmLongitude();
            String uri = "http://maps.google.com/maps?saddr=" +
                    str_lattitude+ ","+str_longitude+"&daddr="+mCompany.getLatitude()+","+mCompany.getLongitude();
            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
            startActivity(intent1);
            FlurryUtils.createDitectionEvent(TAB_NAME, str_lattitude, str_longitude);
        }else {
            DialogFragment newFragment = AppDialog.newInstance("",
                    "Enable GPS in your settings", "SETTINGS", "CANCEL", new AppDialog.onAppDialogkListenr() {
                        @Override
                        public void onPostiveButtonClick() {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4);
                        }

                        @Override
                        public void onNativeButtonClick() {

                        }
                    });
            newFragment.show(getActivity().getSupportFragmentManager(), "ShowDialog");
        }
    }

}
