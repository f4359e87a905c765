/*
 * Shows one company's push notifications as a paged list loaded from a SOAP service, and opens the
 * content a tapped notification points to. onCreate reads the arguments and onCreateView builds
 * the list and starts the first fetch; scrolling to the end fetches further pages, using the
 * oldest loaded sent date from getMinDate as the request date. A tap records the target id and
 * type in fields, which later callbacks read: bulletins, updates, events and custom modules are
 * looked up in the local database first and fetched from the server on a miss, surveys always go
 * to the server, and private call or smart-connect add-ons first pass through the location
 * permission check. Each request's handler and pending runnable are kept in shared fields so
 * onPause, onResume and onDestroy can cancel or repost them.
 */
package com.jalbevo.uspdhub.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.adapter.NotificationListAdapter;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.WebViewDaialogActivity;
import com.jalbevo.uspdhub.models.Bulletin;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.CustomModule;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.models.Notification;
import com.jalbevo.uspdhub.models.Surveys;
import com.jalbevo.uspdhub.models.Update;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.ui.ProgressWheel;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.DateUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.TabUtils;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * List screen for push notifications; it is created through getInstance so its arguments survive
 * recreation by the system.
 */
public class NotificationFragment extends BaseFragment {
    private static final String LOG_TAG = "NotificationFragment";
    /**
     * Id of the content the last tapped notification points to; set in onItemSelected and read by
     * the database-miss branch and by every service callback to pick the matching item from the
     * server's list.
     */
    private String str_push_type_id = "";
    /**
     * Push type name of the last tapped notification; it picks the lookup path on tap and, for
     * private add-ons, the request sent after the permission check.
     */
    private String str_push_type_name = "";
    private String str_push_user_module_id = "";
    /**
     * Reset to false on every tap and set true only for the "PrivateAddOnTab" type;
     * changeCustomModuleFragment passes it to the details screen in both display modes.
     */
    private boolean isPrivateModule = false;
    /**
     * List of Notifications
     */
    private List<Notification> mNotificationList;
    /**
     * Notification List Adapter
     */
    private NotificationListAdapter mNotificationListAdapter;
    /**
     * App got by applicaiton
     */
    private AppController mApp;
    /**
     * Bollean Loading More
     */
    boolean loadingMore = true;

    /**
     * Load done load more chech
     */
    private boolean stopLoadMore = false;
    /**
     * Add ons Details Addess.
     */
    private String str_lattitude = "0";
    /**
     * Both start as "0" but requestLocationPermission overwrites them from AppController before
     * any private add-on request joins them as "latitude,longitude".
     */
    private String str_longitude = "0";

    /**
     * Handler returned by the most recent service call that stores it; paired with
     * notificationRunbale so onPause and onDestroy can remove the pending work.
     */
    private Handler notificationHandler;
    /**
     * Runnable reported through onRunable by whichever request is in flight; each callback sets it
     * back to null on success or failure, so a non-null value means a request is still pending.
     */
    private Runnable notificationRunbale;
    /**
     * Set only when onPause actually removed a pending runnable, so onResume reposts it just once.
     */
    private boolean isRequestPaused;
    /**
     * Receives each page of notifications requested by fetchNotifications and appends it to the
     * shared list.
     */
    NetworkCallback<Object> networkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object object) {
            notificationRunbale = null;
            hideProgressBar();
            try {
                if (object != null) {
                    // Parses the SOAP reply into Notification objects for this company's PID.
                    List<Notification> list = Notification.collection((SoapObject) object, m_Company.getPID(), getActivity());
                    // A null list is taken as "no more pages": the footer is removed for good and
                    // paging stops, and the empty-message dialog appears only when no page has
                    // loaded at all.
                    if (list == null) {
                        listview.removeFooterView(mLoadMoreView);
                        stopLoadMore = true;
                        if (mNotificationList.isEmpty()) {
                            Utils.showDialog(getActivity(), emptyMsg);
                        }
                        return;
                    }
                    // A short page ends paging: a page of 2 items sets stopLoadMore so the scroll
                    // listener never asks again, while a page of 3 leaves it false and the next
                    // scroll to the end requests another page.
                    if (list.size() <= 2) {
                        stopLoadMore = true;
                    }
                    for (Notification notification : list) {
                        mNotificationList.add(notification);
                        // Clears the push id taken from the arguments once a notification with
                        // that push id appears in a loaded page; the equals("") check skips the
                        // compare after it has been cleared.
                        if (!str_pushTypeID.equals("") && str_pushTypeID.equalsIgnoreCase(notification.getPushNotifyID())) {
                            str_pushTypeID = "";
                        }
                    }
                    // The adapter was built on this same list instance, so notifying it is enough
                    // to show the appended items.
                    mNotificationListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the early return above, so the footer is hidden and loadingMore
                // is released, letting the next scroll to the end start another page.
                mLoadMoreView.setVisibility(View.GONE);
                loadingMore = false;
            }
        }

        @Override
        public void onRunable(Runnable runable) {
            // Keeps the request's runnable so pause and destroy can remove it from
            // notificationHandler.
            notificationRunbale = runable;
        }

        @Override
        public void onFailure(String errorMessge) {
            // Unlike the null-list case, stopLoadMore stays false, so scrolling to the end again
            // retries the page after the toast.
            notificationRunbale = null;
            mLoadMoreView.setVisibility(View.GONE);
            loadingMore = false;
            hideProgressBar();
            Utils.showCustomToast(getActivity(), errorMessge);
        }
    };
    /**
     * Local database lookups; on a miss the item is fetched from the server.
     */
    DbQueryCallback<Object> callback = new DbQueryCallback<Object>() {
        @Override
        public void onQueryResultsFailed(int requestCode, String message) {
            // A database miss falls through to the matching server request; surveys have no entry
            // because getSurvey never queries the database.
            switch (requestCode) {
                case Constants.FETCH_PUSH_BULLETIN:
                    bulletinServiceCall();
                    break;
                case Constants.FETCH_PUSH_EVENT:
                    eventsServiceCall();
                    break;
                case Constants.FETCH_PUSH_UPDATE:
                    updateServiceCall();
                    break;
                case Constants.FETCH_PUSH_CUSTOMMODULE:
                    // Custom modules pass the tapped id on to the server request as its push id.
                    customModuleServiceCall(str_push_type_id);
                    break;
                // Other codes, such as the INSERT_* codes from the insertOrReplace calls that
                // reuse this callback, are ignored.
                default:
                    break;
            }
        }

        @Override
        public void onQueryCompleted(int requestCode, Object object) {
            try {
                // A hit is opened only when the returned object has the type the request code
                // expects; any other object is silently dropped.
                switch (requestCode) {
                    case Constants.FETCH_PUSH_BULLETIN:
                        if (object != null && object instanceof Bulletin) {
                            changeBulletinFrament((Bulletin) object);
                        }
                        break;
                    case Constants.FETCH_PUSH_EVENT:
                        if (object != null && object instanceof Event) {
                            changeEventFragment((Event) object);
                        }
                        break;
                    case Constants.FETCH_PUSH_UPDATE:
                        if (object != null && object instanceof Update) {
                            changeUpdateFragment((Update) object);
                        }
                        break;
                    case Constants.FETCH_PUSH_CUSTOMMODULE:
                        if (object != null && object instanceof CustomModule) {
                            changeCustomModuleFragment((CustomModule) object);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * First segment of the push notification argument, before "##"; cleared in networkCallback
     * once a loaded notification carries this push id.
     */
    private String str_pushTypeID = "";
    /**
     * Push notify id of the tapped private add-on notification, stored before the permission check
     * so the request sent afterwards can include it.
     */
    private String pPushNoticationID = "";
    /**
     * Company from the arguments; its PID keys every database lookup and service request, and
     * fetchNotifications does nothing while it is null.
     */
    private Company m_Company;
    /**
     * Second segment of the push notification argument after "##"; stays empty when the argument
     * has no "##".
     */
    private String mPushType = "";

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Packs every value into the arguments bundle rather than fields, so onCreate can read the
     * same values back when the system recreates the fragment.
     */
    public static NotificationFragment getInstance(Company company, String str_title, String str_title_img_url, String emptyMsg, String pushNotificationID) {
        NotificationFragment notificationFragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        bundle.putString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, pushNotificationID);
        notificationFragment.setArguments(bundle);
        return notificationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = AppController.getInstance();
        // Created before any view exists because the adapter, both paging callbacks and getMinDate
        // all share this one list.
        mNotificationList = new ArrayList<Notification>();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            // Splits the argument on "##": "123##Event" gives id "123" and type "Event", while
            // "123" gives id "123" and leaves the type empty; a missing key gives the default ""
            // and so an empty id.
            String[] str = bundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, "").split("##");
            str_pushTypeID = str[0];
            if (str.length > 1) {
                mPushType = str[1];
            }
            m_Company = (Company) bundle.getParcelable(BundleUtils.KEY_COMPANY);
            LogUtils.LOGV("Noti", bundle.getString(BundleUtils.kEY_PUSH_NOTIFICATIONS_ID, ""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // With no container, no view is inflated and no fetch starts, so the fragment shows
        // nothing.
        if (container != null) {
            try {
                rootView = inflater.inflate(
                        R.layout.fragment_notification, container, false);
                // findViews adds the list footer before setAdapter runs, which older platform
                // versions require for footers; the click listener is set before the first fetch
                // so the first page is tappable at once.
                findViews(rootView);
                mNotificationListAdapter = new NotificationListAdapter(getActivity(), mNotificationList, m_Company.getPID());
                listview.setAdapter(mNotificationListAdapter);
                setListItemClickListener();
                fetchNotifications(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    /**
     * Sets loadingMore before sending so the scroll listener cannot start a second page while this
     * one is in flight; showProgress is true only for the first load, since later pages use the
     * list footer instead.
     */
    private void fetchNotifications(boolean showProgress) {
        if (m_Company != null) {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                loadingMore = true;
                if (showProgress) {
                    showProgreesBar();
                }
                LogUtils.LOGV("NotificationFragment", "service" + showProgress);
                SoapServiceManager service = SoapServiceManager.getInstance(getActivity());
                // Sends getMinDate's value with the request, so each page is asked for relative to
                // the oldest notification already loaded.
                notificationHandler = service.getNotifications(Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), m_Company.getPID(), getString(R.string.app_id),
                        Installation.id(getActivity()), getMinDate(), networkCallback);
            } else {
                Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            }
        }
    }

    private void setListItemClickListener() {
        mNotificationListAdapter.setOnItemSelectedListner(new NotificationListAdapter.onNotificationItemSelectedListener() {
            @Override
            public void onItemSelected(Notification notification1) {
                try {
                    hideKeyBoard();
                    isPrivateModule = false;
                    // The target id and type are kept in fields rather than locals because the
                    // database and network callbacks read them later to find and open the item.
                    str_push_type_id = notification1.getPushTypeID();
                    str_push_type_name = notification1.getPushType();

                    // Type names are matched case-insensitively; a type that matches no branch
                    // does nothing on tap.
                    if (str_push_type_name.equalsIgnoreCase("Bulletin")) {
                        getBulletin(str_push_type_id);

                    } else if (str_push_type_name.equalsIgnoreCase("Update")){
                        getUpdate(str_push_type_id);
                    }else if (str_push_type_name.equalsIgnoreCase("Event")) {
                        getEvent(str_push_type_id);
                    }else if (str_push_type_name.toLowerCase().equalsIgnoreCase("survey")){
                        getSurvey(str_push_type_id);
                    }
                   else if (str_push_type_name.toLowerCase().equalsIgnoreCase("CustomModule".toLowerCase()) || (str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateAddOnTab".toLowerCase()))) {
                        // Both custom module types share one lookup; only "PrivateAddOnTab" marks
                        // the opened content as private.
                        isPrivateModule = str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateAddOnTab".toLowerCase());
                        getCustomModule(str_push_type_id, str_push_user_module_id);

                    }else if (str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateCallAddOnsTab".toLowerCase()) || (str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateCallAddOns".toLowerCase())) ||
                            (str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateSmartConnectAddOnsTab".toLowerCase())) || (str_push_type_name.toLowerCase().equalsIgnoreCase("PrivateSmartConnectAddOns".toLowerCase()))) {
                        // All four private add-on types go through the location check, which then
                        // sends the request with the current location.
                        pPushNoticationID = notification1.getPushNotifyID();
                        requestLocationPermission();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up the base fragment's views, title and footer before the adapter is attached in
     * onCreateView.
     */
    private void findViews(View rootView) {
        findViewInBaseFragment(rootView);
        setHederTitle(str_title, str_title_img_url);
        hideSearchView();
        addFooterToListView();
    }

    private void addFooterToListView() {
        // The footer is inflated with no parent and added to the list, then hidden until a
        // scroll-triggered page load shows it.
        mLoadMoreView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.listfooter, null, false);
        ProgressWheel progressWheel=(ProgressWheel)mLoadMoreView.findViewById(R.id.progressBarLoadMore);
        Utils.setProgressViewColor(progressWheel,getActivity());
        listview.addFooterView(mLoadMoreView);
        mLoadMoreView.setVisibility(View.GONE);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer: with firstVisibleItem 10, visibleItemCount 6
                // and totalItemCount 16, last is 16 and the end of the list is in view.
                int last = firstVisibleItem + visibleItemCount;
                if (last == totalItemCount) {
                    // onScroll fires many times while the end is visible, so loadingMore blocks
                    // repeat requests until the current page returns, and stopLoadMore ends paging
                    // after the final page.
                    if (!loadingMore) {
                        if (!stopLoadMore) {

                            fetchNotifications(false);
                            mLoadMoreView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the database for the event by id; the result or miss comes back to callback under
     * FETCH_PUSH_EVENT.
     */
    private void getEvent(String str_pushTypeID) {
        database_query_manager.getPushEvent(Constants.FETCH_PUSH_EVENT, m_Company.getPID(), str_pushTypeID, callback);
    }
    /**
     * Surveys skip the database; the server reply is matched against the str_push_type_id field in
     * surveyNetworkCallback.
     */
    protected void getSurvey(String str_push_type_id) {
        surveyServiceCall();

    }
    /**
     * Database lookup for a custom module; a hit opens it and a miss calls customModuleServiceCall
     * with the tapped id.
     */
    protected void getCustomModule(String str_pushTypeID, String str_push_user_module_id) {
        database_query_manager.getPushCustomoModuleItem(Constants.FETCH_PUSH_CUSTOMMODULE, m_Company.getPID(), str_pushTypeID, callback);

    }

    private void getUpdate(String str_pushTypeID) {
        database_query_manager.getPushUpdate(Constants.FETCH_PUSH_UPDATE, m_Company.getPID(), str_pushTypeID, callback);
    }

    private void getBulletin(String str_pushTypeID) {
        database_query_manager.getPushBulletin(Constants.FETCH_PUSH_BULLETIN, m_Company.getPID(), str_pushTypeID, callback);
    }

    /**
     * The IsContentFullScreenView preference chooses the display: false replaces details_container
     * with DetailsFragment on the back stack, true starts ContentDetailsActivity with the fields
     * under "DetailContentBundle".
     */
    protected void changeEventFragment(Event event) {
        if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity())) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.details_container, DetailsFragment.getInstance(m_Company, str_title, str_title_img_url, event.getTitle(),  event.getEventHtml(),false, event.getDescription(), event.getUrl(),event.getIsContactUs(),event.getIsCall(),event.getStartDate(), event.getEndDate(), false));
            ft.addToBackStack(null);
            ft.commit();

        } else {
            Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BundleUtils.KEY_COMPANY, m_Company);
            bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
            bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
            bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, event.getTitle());
            bundle.putString(BundleUtils.KEY_HTML_CONTENT, event.getEventHtml());
            bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
            bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, event.getUrl());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, event.getIsCall());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, event.getIsContactUs());
            // In the full-screen path the start-date key carries the event's published message and
            // the end date and description are empty, unlike the inline path, which passes the
            // real start and end dates.
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, event.getItemPublishedMessage());
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
            bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, false);
            bundle.putBoolean("isBulletin", false);
            intent.putExtra("DetailContentBundle", bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Updates are always shown inline in details_container; there is no full-screen branch here.
     */
    protected void changeUpdateFragment(Update update) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, DetailsFragment.getInstance(m_Company, str_title, str_title_img_url, update.getTitle(), update.getUpdateHTML(),false, update.getDescription(), update.getUrl(),update.getIsContactUs(),update.getIsCall(), "", "", false));
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same two display modes as events, but flagged as a bulletin, with the alternate-phone flag
     * used as the call flag and no dates.
     */
    protected void changeBulletinFrament(Bulletin bulletin) {
        if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity())) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.details_container, DetailsFragment.getInstance(m_Company, str_title, str_title_img_url, bulletin.getTitle(), bulletin.getBulletinHTML(),true, "", bulletin.getUrl(),bulletin.getIsContactUs(),bulletin.getIsAlternatePhone(), "", "", false));
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BundleUtils.KEY_COMPANY, m_Company);
            bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
            bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
            bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, bulletin.getTitle());
            bundle.putString(BundleUtils.KEY_HTML_CONTENT, bulletin.getBulletinHTML());
            bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
            bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, bulletin.getUrl());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, bulletin.getIsAlternatePhone());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, bulletin.getIsContactUs());
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, "");
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
            bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, false);
            bundle.putBoolean("isBulletin", true);
            intent.putExtra("DetailContentBundle", bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Handles the bulletin list fetched after a database miss: caches the whole list, then opens
     * the one whose id equals the tapped id, ignoring case.
     */
    NetworkCallback<Object> bulletinNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;

            try {
                hideProgressBar();
                List<Bulletin> buttletins = Bulletin.collection(data, m_Company.getPID(), toolId, getActivity());
                boolean isItemIdMatched = false;
                if (buttletins != null && !buttletins.isEmpty()) {
                    // Caching reuses the shared database callback; its INSERT_BULLETINS result
                    // falls into the ignored default case.
                    database_query_manager.insertOrReplaceBulletins(Constants.INSERT_BULLETINS, buttletins, callback, getActivity());
                    for (Bulletin model : buttletins) {
                        if (str_push_type_id.equalsIgnoreCase(model.getId())) {
                            isItemIdMatched = true;
                            changeBulletinFrament(model);
                            break;
                        }
                    }
                    // A list without the tapped id gets the same content-not-available dialog as
                    // an empty or null list.
                    if (!isItemIdMatched) {
                        Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                    }
                } else {
                    Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runable) {
            notificationRunbale = runable;
        }

        @Override
        public void onFailure(String errorMsg) {
            notificationRunbale = null;
            Utils.showCustomToast(getActivity(), errorMsg);
            hideProgressBar();

        }
    };
    /**
     * Same flow as the bulletin callback for updates, except a null or empty list only hides the
     * spinner and shows no dialog.
     */
    NetworkCallback<Object> updateNetworkCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            try {
                hideProgressBar();
                List<Update> updates = Update.collection(data, m_Company.getPID(), toolId, getActivity());
                boolean isItemIdMatched = false;
                if (updates != null && !updates.isEmpty()) {
                    database_query_manager.insertOrReplaceUpdates(Constants.INSERT_UPDATES, updates, callback, getActivity());
                    for (Update model : updates) {
                        if (str_push_type_id.equalsIgnoreCase(model.getId())) {
                            isItemIdMatched = true;
                            changeUpdateFragment(model);
                            break;
                        }
                    }
                    if (!isItemIdMatched) {
                        Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runable) {
            notificationRunbale = runable;
        }

        @Override
        public void onFailure(String errorMsg) {
            notificationRunbale = null;
            Utils.showCustomToast(getActivity(), errorMsg);
            hideProgressBar();

        }
    };

    NetworkCallback<Object> eventNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            try {
                hideProgressBar();
                // Returns before parsing when the fragment is detached or has no company, since
                // both are needed below.
                if (getActivity() == null || m_Company == null) {
                    return;
                }
                List<Event> events = Event.collection(data, m_Company.getPID(), toolId, getActivity());
                boolean isItemIdMatched = false;
                if (events != null && !events.isEmpty()) {
                    database_query_manager.insertOrReplaceEvents(Constants.INSERT_EVENTS, events, callback, getActivity());
                    for (Event model : events) {
                        if (str_push_type_id.equalsIgnoreCase(model.getId())) {
                            isItemIdMatched = true;
                            changeEventFragment(model);
                            break;
                        }
                    }
                    if (!isItemIdMatched) {
                        Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                    }
                } else {
                    Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runable) {
            notificationRunbale = runable;
        }

        @Override
        public void onFailure(String errorMsg) {
            notificationRunbale = null;
            Utils.showCustomToast(getActivity(), errorMsg);
            hideProgressBar();

        }
    };
    /**
     * Matches the tapped id against each survey; unlike the other content, surveys are not cached
     * in the database.
     */
    NetworkCallback<Object> surveyNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            try {
                hideProgressBar();
                if (data != null) {
                    List<Surveys> collectionSurvays = Surveys.collection(data);
                    boolean isItemIdMatched = false;
                    if (collectionSurvays != null && !collectionSurvays.isEmpty()) {
                        for (Surveys model : collectionSurvays) {
                            if (str_push_type_id.equalsIgnoreCase(model.getSurveyID())) {
                                isItemIdMatched = true;
                                // A matched survey whose status is "3" is not opened, yet it still
                                // counts as matched, so no not-available dialog appears.
                                if (!model.getSurveyStatus().equalsIgnoreCase("3")) {
                                    changeSurveyFragment(model);
                                }
                                break;
                            }
                        }
                        if (!isItemIdMatched) {
                            Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                        }
                    } else {
                        // An empty survey list shows the screen's empty message rather than the
                        // content-not-available text; null data only hides the spinner.
                        Utils.showDialog(getActivity(), emptyMsg);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {
            notificationRunbale = runnable;
        }

        @Override
        public void onFailure(String error) {
            notificationRunbale = null;
            hideProgressBar();
            Utils.showDialog(getActivity(), error);
        }
    };
    /**
     * List footer with a progress wheel, built in addFooterToListView and shown while a later page
     * loads.
     */
    private View mLoadMoreView;

    /**
     * Requests every bulletin since this profile's last sync time and keeps the returned handler
     * so pause and destroy can cancel it.
     */
    private void bulletinServiceCall() {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            showProgreesBar();
            SoapServiceManager service = SoapServiceManager.getInstance(getActivity());
            notificationHandler = service.getBulletins(m_Company.getPID(), getString(R.string.tablet_name), Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()), "true",
                    Preferences.getProfileLastSyncTime(m_Company.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()), getString(R.string.app_id), bulletinNetworkCallback);
        } else {
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
        }
    }

    /**
     * Same request shape as the bulletin call, answered by updateNetworkCallback.
     */
    private void updateServiceCall() {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            showProgreesBar();
            SoapServiceManager service = SoapServiceManager.getInstance(getActivity());
            notificationHandler = service.getUpdates(m_Company.getPID(), getString(R.string.tablet_name), Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()), "true",
                    Preferences.getProfileLastSyncTime(m_Company.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()), getString(R.string.app_id), updateNetworkCallback);
        } else {
            Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
        }
    }

    /**
     * Same request shape again for events; unlike the two calls above, any exception here is
     * caught and printed.
     */
    private void eventsServiceCall() {
        try {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                showProgreesBar();
                SoapServiceManager service = SoapServiceManager.getInstance(getActivity());
                notificationHandler = service.getEvents(m_Company.getPID(), getString(R.string.tablet_name), Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()), "true",
                        Preferences.getProfileLastSyncTime(m_Company.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                        Installation.id(getActivity()), getString(R.string.app_id), eventNetworkCallback);
            } else {
                Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void surveyServiceCall() {
        try {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                showProgreesBar();
                SoapServiceManager service = SoapServiceManager.getInstance(getActivity());
                // The handler returned here is not stored, so notificationHandler keeps whatever
                // the previous request left.
                service.getSurveys(m_Company.getPID(), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), getString(R.string.device_type), getString(R.string.app_id),
                        Installation.id(getActivity()), surveyNetworkCallback);
            } else {
                Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the survey tab's name, opens the question screen on the back stack, and publishes
     * the name through HomeActivity's static surveyNAme.
     */
    protected void changeSurveyFragment(Surveys surveys) {
        String str_SurveyTabName = TabUtils.getTabName(m_Company.getPID(), "survey", "", getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details_container, surveyQuestionFragment.getInstance(str_title, str_title_img_url, surveys.getSurveyID(), surveys.getSurveyName(), surveys.getSurveyStatus(), surveys.getThanksMessage(), str_SurveyTabName));
        ft.addToBackStack(null);
        ft.commit();
        HomeActivity.surveyNAme = str_SurveyTabName;
    }

    /**
     * Unlike the other server calls there is no network check here; the tapped id goes to the
     * service as the push id along with the last sync time.
     */
    protected void customModuleServiceCall(String pushID) {

        showProgreesBar();
        String updateSyncTime = Preferences.getProfileLastSyncTime(m_Company.getPID(), toolId, getActivity());
        SoapServiceManager soapService = SoapServiceManager.getInstance(getActivity());
        soapService.getCustomModule("", m_Company.getPID(), "true", updateSyncTime, getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), pushID, customModuleNetworkCallback);

    }

    /**
     * Parses custom modules, caches them, and opens the one whose custom bulletin id matches the
     * tapped id; it returns early if the fragment is detached.
     */
    NetworkCallback<Object> customModuleNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            hideProgressBar();
            boolean isItemIdMatched = false;
            if (data != null) {
                if (getActivity() == null)
                    return;
                List<CustomModule> customModulesList = CustomModule.collection(data, m_Company.getPID(), toolId, getActivity());
                if (customModulesList != null && !customModulesList.isEmpty()) {
                    database_query_manager.insertOrReplaceCustomModules(Constants.INSERT_CUSTOM_MODULE, customModulesList, callback, getActivity());
                    for (CustomModule model : customModulesList) {
                        if (str_push_type_id.equalsIgnoreCase(model.getCustomBulletinID())) {
                            isItemIdMatched = true;
                            changeCustomModuleFragment(model);
                            break;
                        }
                    }
                    if (!isItemIdMatched) {
                        Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                    }
                } else {
                    Utils.showDialog(getActivity(), getString(R.string.content_not_available));
                }
            }
        }

        @Override
        public void onRunable(Runnable runable) {
            notificationRunbale = runable;
        }

        @Override
        public void onFailure(String errorMsg) {
            // Failure clears the pending runnable and shows the error as a dialog rather than a
            // toast.
            notificationRunbale = null;
            hideProgressBar();
            Utils.showDialog(getActivity(), errorMsg);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the pending runnable, so a request whose callback has already fired and
        // cleared the field is left alone.
        if (notificationHandler != null && notificationRunbale != null) {
            notificationHandler.removeCallbacks(notificationRunbale);
        }
    }

    /**
     * Same two display modes as bulletins; isPrivateModule from the last tap is passed to both the
     * details fragment and the activity bundle.
     */
    protected void changeCustomModuleFragment(CustomModule customModule) {
        if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity())) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.details_container, DetailsFragment.getInstance(m_Company, str_title, str_title_img_url, customModule.getTitle(), customModule.getBulletinHTML(),true, "", customModule.getBulletinURL(),customModule.getIsContactUs(),customModule.getIsAlternatePhone(), "", "", isPrivateModule));
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BundleUtils.KEY_COMPANY, m_Company);
            bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
            bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
            bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, customModule.getTitle());
            bundle.putString(BundleUtils.KEY_HTML_CONTENT, customModule.getBulletinHTML());
            bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
            bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, customModule.getBulletinURL());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, customModule.getIsAlternatePhone());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, customModule.getIsContactUs());
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, "");
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
            bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
            bundle.putBoolean("isBulletin", true);
            intent.putExtra("DetailContentBundle", bundle);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Orders notifications by sent date, oldest first; a notification with no date counts as
     * smaller than one with a date, and two undated ones count as equal.
     */
    Comparator<Notification> sort = new Comparator<Notification>() {
        @Override
        public int compare(Notification lhs, Notification rhs) {
            int result = 0;
            if (lhs.getSentDateObj() == null) {
                result = rhs.getSentDateObj() == null ? 0 : -1;
            } else if (rhs.getSentDateObj() == null) {
                result = 1;
            } else {
                result = lhs.getSentDateObj().compareTo(rhs.getSentDateObj());
            }
            return result;
        }
    };

    /**
     * Expects a String from the private call add-on request and opens it in the web view activity;
     * other result types are ignored.
     */
    NetworkCallback<Object> privateCallButtonDetailsCallBack = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            try {
                hideProgressBar();
                if (data != null && data instanceof String) {
                    String result = (String) data;
                    changePrivateCallButtonAddonsDetailsFragment(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            notificationRunbale = null;
            try {
                hideProgressBar();
                Utils.showDialog(getActivity(), errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {
            notificationRunbale = runnable;
        }
    };

    /**
     * Passes the string under KEY_HTML_DATA; setHomeScreenSyn(false) is called first, as it also
     * is before the permission request.
     */
    protected void changePrivateCallButtonAddonsDetailsFragment(String url) {
        Utils.setHomeScreenSyn(false,getActivity());
        Intent intent = new Intent(getActivity(), WebViewDaialogActivity.class);
        intent.putExtra(BundleUtils.KEY_HTML_DATA, url);
        startActivity(intent);

    }

    /**
     * Same success handling as the private call callback; a failure only hides the spinner and
     * shows no message.
     */
    NetworkCallback<Object> privateSmartConnectDetailsCallBack = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            notificationRunbale = null;
            hideProgressBar();
            if (data != null && data instanceof String) {
                String result = (String) data;
                changePrivateCallButtonAddonsDetailsFragment(result);
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            notificationRunbale = null;
            hideProgressBar();
        }

        @Override
        public void onRunable(Runnable runnable) {
            notificationRunbale = runnable;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Both fields must be set: the runnable is removed and the paused flag recorded only when
        // a request is actually pending.
        if (notificationHandler != null && notificationRunbale != null) {
            notificationHandler.removeCallbacks(notificationRunbale);
            isRequestPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts the saved runnable once, on the handler kept from the request that was paused.
        if (isRequestPaused) {
            isRequestPaused = false;
            notificationHandler.post(notificationRunbale);
        }
    }

    /**
     * Looks up a tab name for a company PID and tool id from the database.
     */
    public String tabName(String pid, String clickedToolId) {
        return database_query_manager.getTabName(pid, clickedToolId);
    }

    public String getNoItemMessage() {

        String lastSyncStr;
        // A stored value of 0 gives the manual-sync text; otherwise the value is added to the
        // current time, so 3600000 shows a sync one hour from now, formatted as month-day-year
        // with hours and AM/PM.
        long lastSyncTime = Preferences.getLong(Preferences.PrefType.DATA_SYNCE_TIME_AT_MILLIS, getActivity());
        if (lastSyncTime == 0) {
            lastSyncStr = "The content for this notification is yet to be synced with your device. Please go to settings screen and manually sync the data.";
        } else {
            SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy hh:mm aa", Locale.getDefault());
            lastSyncStr = s.format(new Date(System.currentTimeMillis() + lastSyncTime));
            lastSyncStr = "The content for this notification is yet to be synced with your device. Your device is scheduled to be synced at " + lastSyncStr + " Alternatively go to settings screen and manually sync the data.";
        }
        return lastSyncStr;
    }

    /**
     * With an empty list, the current time is formatted as "MM/dd/yyyy hh:mm:ss aa"; otherwise the
     * oldest sent date from the comparator is used, falling back to the current time if that
     * notification has no sent date text.
     */
    public String getMinDate() {
        String minDate;
        if (mNotificationList.isEmpty()) {
            minDate = DateUtils.getDate("MM/dd/yyyy hh:mm:ss aa");
        } else {
            // Because undated notifications sort first, a single undated item makes this the
            // current time rather than the oldest real date.
            Notification notification = Collections.min(mNotificationList, sort);
            minDate = notification.getSentDate();

            if (minDate == null || TextUtils.isEmpty(minDate)) {
                minDate = DateUtils.getDate("MM/dd/yyyy hh:mm:ss aa");
            }
        }
        return minDate;
    }

    /**
     * Requests the location permission on Android 6.0 and above, then loads the private add-on details
     * with the current location.
     */
    private void requestLocationPermission() {
        // Copies the current location from AppController first, so both request paths below send
        // the same coordinates.
        str_lattitude = mApp.getmLatitude();
        str_longitude = mApp.getmLongitude();

        // Runtime permissions exist from API 23; below that the request is sent at once.
        if (Build.VERSION.SDK_INT >= 23) {

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                Utils.setHomeScreenSyn(false,getActivity());
                // Asking through the fragment routes the answer to this fragment's
                // onRequestPermissionsResult with the LOCATION request code; no request is sent
                // until then.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.LOCATION);


            } else {

                // Permission already granted: the stored type name picks the call or smart-connect
                // request, each given the tapped id and push notify id.
                if ("PrivateCallAddOnsTab".equalsIgnoreCase(str_push_type_name) || ("PrivateCallAddOns".equalsIgnoreCase(str_push_type_name))) {
                    privateCallButtonAdonsDetailsServiceCall(str_push_type_id, pPushNoticationID);

                } else if ("PrivateSmartConnectAddOnsTab".equalsIgnoreCase(str_push_type_name) || ("PrivateSmartConnectAddOns".equalsIgnoreCase(str_push_type_name))) {
                    getPrivateSmartConnectDetails_ByCustomId(str_push_type_id, pPushNoticationID);

                }
            }
        } else {

            if ("PrivateCallAddOnsTab".equalsIgnoreCase(str_push_type_name) || ("PrivateCallAddOns".equalsIgnoreCase(str_push_type_name))) {
                privateCallButtonAdonsDetailsServiceCall(str_push_type_id, pPushNoticationID);

            } else if ("PrivateSmartConnectAddOnsTab".equalsIgnoreCase(str_push_type_name) || ("PrivateSmartConnectAddOns".equalsIgnoreCase(str_push_type_name))) {
                getPrivateSmartConnectDetails_ByCustomId(str_push_type_id, pPushNoticationID);

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes and an empty result array, as given when the prompt is interrupted,
        // are ignored.
        if (requestCode != Constants.PermissionRequest.LOCATION || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            // Any denied permission ends the flow silently; no request is sent.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // When all are granted, runs the check again, which now takes the granted branch and sends
        // the request using the fields stored at tap time.
        requestLocationPermission();
    }

    /**
     * Sends the location as one "latitude,longitude" string, e.g. "12.5,77.1", with the company
     * PID and push notify id; the returned handler is kept for cancellation.
     */
    private void privateCallButtonAdonsDetailsServiceCall(String mCustomId, String pPushNoticationID) {
        try {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                showProgreesBar();
                SoapServiceManager serviceManager = SoapServiceManager.getInstance(getActivity());
                notificationHandler = serviceManager.getPrivateCallbuttonDetails_ByCustomID(mCustomId, getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), (str_lattitude + "," + str_longitude), m_Company.getPID(),pPushNoticationID, privateCallButtonDetailsCallBack);
            } else {
                Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as the private call request, with one extra empty-string argument,
     * answered by privateSmartConnectDetailsCallBack.
     */
    private void getPrivateSmartConnectDetails_ByCustomId(String mCustomId, String pPushNoticationID1) {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            showProgreesBar();
            SoapServiceManager serviceManager = SoapServiceManager.getInstance(getActivity());
            notificationHandler = serviceManager.getPrivateSmartConnectDetails_ByCustomID(mCustomId, getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), (str_lattitude + "," + str_longitude), m_Company.getPID(),pPushNoticationID1, "", privateSmartConnectDetailsCallBack);
        } else {
            Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
        }
    }
}
