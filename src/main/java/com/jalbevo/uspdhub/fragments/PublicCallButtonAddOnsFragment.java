/*
 * Shows a company tool's list of call-button add-on items and runs the call or message flow for a
 * tapped item. On create it reads cached rows from the local database if any exist, and otherwise
 * asks the SOAP service. Service results are written to the database through dbQueryCallback, then
 * read back and bound to the list adapter, so the list always shows database rows. A tap goes
 * through a runtime permission check, then a server device-block check, then one of several
 * dialogs that fill mItem, the contact fields and mCustomMessage before sendToServer posts a
 * call-history record. The handler and runnable handed back by the service manager let a pending
 * request be removed in onPause and posted again in onResume.
 */
package com.jalbevo.uspdhub.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.adapter.PublicCallButtonAddOnsAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.dialogfragments.CallConfirmDialog;
import com.jalbevo.uspdhub.dialogfragments.PublicCallModuleCustomMsgDialogFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.PublicCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Receives the list-sync results through the NetworkCallback methods and list taps through
 * onItemClick.
 */
public class PublicCallButtonAddOnsFragment extends BaseFragment implements NetworkCallback<Object>, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = PublicCallButtonAddOnsFragment.class.getSimpleName();

    /**
     * Handler returned by the list request; together with runnable it removes or re-posts a
     * pending request across pause and resume.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Set in onPause only when a pending runnable was removed, so onResume posts it again exactly
     * once.
     */
    private boolean isRequestPaused;

    /**
     * Coordinates default to "0" and are sent as "lat,long". mCustomMessage and pImageName are
     * filled by the custom message dialog and emptied after a successful send.
     */
    private String str_lattitude = "0", str_longitude = "0",mCustomMessage = "",pImageName = "";
    private SoapServiceManager mSsoapServiceManager;
    private List<PublicCallbuttonAddOnsItems> listPublicCallButtonAddOnsItem;
    private PublicCallButtonAddOnsAdapter mAapter;
    private AppCustomDialogFragment mDialogFragment;
    private PublicCallModuleCustomMsgDialogFragment mCustomMsgDialogFragment;
    /**
     * Item last tapped in the list. Every dialog and sendToServer read it, so onItemClick must set
     * it before any of them run.
     */
    private PublicCallbuttonAddOnsItems mItem;
    private AppController mApp;
    /**
     * Contact fields come from the custom message dialog. pIsCalling is the string "true" or
     * "false"; it is sent to the server and also decides whether the success dialog appears.
     */
    private String pContactName = "",pContactPhoneNumber = "",pContactEmail = "",pIsCalling = "false";
    private String mAddressOutput = "";
    /**
     * Packs the arguments into a Bundle that onCreate unpacks into the BaseFragment fields.
     */
    public static PublicCallButtonAddOnsFragment getInstance(Company company, String title, String titleImgUrl, String emptyMsg, String toolId,boolean isPrivateModule) {
        PublicCallButtonAddOnsFragment fragment = new PublicCallButtonAddOnsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, toolId);
        bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = AppController.getInstance();
        mSsoapServiceManager = SoapServiceManager.getInstance(getActivity());
        showProgreesBar();
        // Fills the inherited fields. mCompany and toolId are dereferenced throughout the fragment
        // without further checks.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
            isPrivateModule = bundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);

        }
        // The query manager is created only once and only while an activity is attached.
        if (database_query_manager == null && getActivity() != null) {

            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        // If cached rows exist they are shown from the database. Otherwise isFirstSync is forced
        // and the service is called. Both paths finish in dbQueryCallback, which hides the
        // progress bar shown above.
        if (mCompany != null) {
            if (database_query_manager.isPublicCallButtonAddOnsExists(mCompany.getPID(), toolId)) {

                fetchPublicCallButtonAddOns();
            }else {
                isFirstSync = true;
                publicCallButtonAddOnsServiceCall(false);
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Without a parent container no view is inflated and the fragment shows nothing.
        if (container == null) {

            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_custom_module, container, false);
        findViews(rootView);

        return rootView;
    }

    private void findViews(View rootView) {
        findViewInBaseFragment(rootView);
        setSearchView();
        setHederTitle(str_title, str_title_img_url);
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Lowercases the search text with the default locale, keeps it in searchText and
            // filters the adapter. Typing does nothing before the first bind creates the adapter.
            @Override
            public void afterTextChanged(Editable s) {
                if (mAapter != null) {
                    String text = edt_search.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    searchText = text;
                    mAapter.filter(text);
                }
            }
        });
        listview.setOnItemClickListener(this);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh always goes to the service and never only to the local database.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh();

            }
        });

        // Shows the offline toast only when there is no network and the
        // isPrivateCallButtonAddOnsExists check returns false.
        if (!NetworkConnection.isNetworkAvailable(getActivity()) && !database_query_manager.isPrivateCallButtonAddOnsExists(mCompany.getPID(), toolId)) {
            Utils.showAimatedToast(getString(R.string.no_network_connection),R.id.mLyout,getActivity());
        }
    }
    protected void initiateRefresh() {

        publicCallButtonAddOnsServiceCall(true);
    }

    /**
     * Requests the item list from the service. When offline it only clears the progress bar and
     * the refresh spinner and shows a toast.
     */
    private void publicCallButtonAddOnsServiceCall(boolean isPullToRefresh) {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            isPullToReferesh = isPullToRefresh;
            // Unless a caller already forced it, the flag is read from preferences per company and
            // tool. parseBoolean yields true only for "true" in any case, so null or any other
            // value gives false.
            if (!isFirstSync) {
                isFirstSync = Boolean.parseBoolean(Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()));
            }
            // Sends the first-sync flag as text together with the stored last sync time. The
            // returned handler is kept so onPause can remove the pending request.
            handler = mSsoapServiceManager.getPublicCallbuttonAddons_Items(toolId,mCompany.getPID(), "" + isFirstSync, Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type),  Preferences.getString(Preferences.PrefType.DEVICE_ID,getActivity()), Installation.id(getActivity()), getString(R.string.app_id), this);
            // Resets the forced flag after sending, so the next request reads the preference
            // again.
            if (isFirstSync) {
                isFirstSync = false;
            }
        } else {
            hideProgressBar();
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Handles both the database fetch and the database insert. A null result only hides the
     * progress bar.
     */
    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {

        @Override
        public void onQueryCompleted(int task, Object result) {
            hideProgressBar();

            if (result != null) {
                switch (task) {

                    case Constants.FETCH_PUBLIC_CALL_BUTTON_ADDONS:
                        if (result instanceof List<?>) {
                            List<PublicCallbuttonAddOnsItems> mlist = (List<PublicCallbuttonAddOnsItems>) result;
                            if (mlist != null && !mlist.isEmpty()) {
                                // Keeps the same list object and refills it with clear and addAll,
                                // creating it only on the first non-empty result.
                                if (listPublicCallButtonAddOnsItem != null) {
                                    listPublicCallButtonAddOnsItem.clear();
                                } else {
                                    listPublicCallButtonAddOnsItem = new ArrayList<PublicCallbuttonAddOnsItems>();
                                }
                                listPublicCallButtonAddOnsItem.addAll(mlist);

                            } else {
                                if (listPublicCallButtonAddOnsItem != null) {
                                    listPublicCallButtonAddOnsItem.clear();
                                }

                            }
                            bindToListView();
                        }else {
                            LogUtils.LOGV(LOG_TAG," else FETCH_CUSTOM_MODULE");
                        }
                        break;

                    // After an insert, shows the new-content toast under the key
                    // "PublicCallAddOnsTab" plus toolId and reads the database again, which leads
                    // back to the fetch case above.
                    case Constants.INSERT_PUBLIC_CALL_BUTTON_ADDONS:
                        showNewContentFoundToast(mCompany.getPID(),"PublicCallAddOnsTab" + toolId,getActivity());
                        fetchPublicCallButtonAddOns();
                        break;

                    default:
                        break;

                }
            }
        }


        // On a database error, shows the message and stops both indicators. Exceptions are caught,
        // so a detached fragment does not crash.
        @Override
        public void onQueryResultsFailed(int tag, String error) {
            try {

                Utils.showDialog(getActivity(), error);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    private void fetchPublicCallButtonAddOns() {
        database_query_manager.fetchPublicCallButtonAddOns(Constants.FETCH_PUBLIC_CALL_BUTTON_ADDONS, dbQueryCallback, mCompany.getPID(), toolId);
    }
    /**
     * Clears the count kept under the same tab key used for the new-content toast. It then
     * notifies any existing adapter, and creates and attaches the adapter only on the first
     * non-empty list.
     */
    private void bindToListView() {
        try {
            clearCount(mCompany.getPID(), "PublicCallAddOnsTab" + toolId);

            if (mAapter != null) {
                mAapter.notifyDataSetChanged();
            }
            // The spinner stops before the empty check, so it also stops when there is nothing to
            // show.
            mSwipeRefreshLayout.setRefreshing(false);
            if (listPublicCallButtonAddOnsItem == null || listPublicCallButtonAddOnsItem.isEmpty()) {
                return;
            }
            if (mAapter != null) {
                mAapter.notifyDataSetChanged();
            } else {
                mAapter = new PublicCallButtonAddOnsAdapter(getActivity(), listPublicCallButtonAddOnsItem);

                listview.setAdapter(mAapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Parses the service response into items. Example: a non-empty list is inserted,
     * INSERT_PUBLIC_CALL_BUTTON_ADDONS fires, the fetch reloads the rows and bindToListView shows
     * them.
     */
    @Override
    public void onSuccess(Object object) {
        // The request is finished, so onPause has nothing left to remove.
        runnable = null;
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
            List<PublicCallbuttonAddOnsItems> customModules = PublicCallbuttonAddOnsItems.collection(object, mCompany.getPID(), toolId, getActivity());
            if (customModules != null && !customModules.isEmpty()) {
                isFirstSync = false;
                database_query_manager.insertOrReplacePublicCallButtonAdOns(Constants.INSERT_PUBLIC_CALL_BUTTON_ADDONS,customModules,dbQueryCallback,getActivity());
            } else {
                // An empty response shows "no updates" when the list already has rows, and the
                // tool's empty message when it has none.
                if (listPublicCallButtonAddOnsItem != null && !listPublicCallButtonAddOnsItem.isEmpty()) {
                    Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    hideProgressBar();
                    Utils.showDialog(getActivity(), emptyMsg);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String s) {
        // Clears the runnable, then reports the error only while the fragment is still attached to
        // an activity.
        runnable = null;
        if (getActivity() != null) {
            Utils.showCustomToast(getActivity(), s);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }

    }

    /**
     * Stores the request's runnable so onPause and onResume can remove and re-post it.
     */
    @Override
    public void onRunable(Runnable runnableCAll) {
        runnable = runnableCAll;
    }

    /*
     * On item click, checks permissions (API 23+) and whether the device is blocked before offering call/message options
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped row from the backing list and keeps it in mItem for the later dialogs.
        mItem = listPublicCallButtonAddOnsItem.get(position);


        // From API 23 on, permissions are checked at runtime first. On older versions they are
        // granted at install, so the device check runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCallAndLocationPermission();
        } else {
            checkingDeviceBlockSenderMode();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a request only if one is pending, and flags it so onResume can post it again.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            isRequestPaused = true;
        }
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        getContext().unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * Chooses the dialog from the item's two "True"/"False" flags: both set gives a
     * call-or-message choice, call only gives a call confirm, message only gives the custom
     * message form, and neither gives a predefined-message confirm. pIsCalling is reset first so
     * the message paths report that no call was made.
     */
    private void callConfirmAlert() {
        pIsCalling = "false";
        if (mItem != null) {
            if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True") && mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("True")) {
                showAlert1();
            } else if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True")) {
                callConfirmAlertByCustom();
            } else if (mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("True")) {
                showCustomMessageAlert();
            } else {
                // Example: a stored text "Press #SEND# now" splits into three parts, so sendTxt
                // becomes "SEND". Removing "#" gives "Press SEND now", and the replace gives
                // "Press <b>SEND</b> now". With fewer than three parts the button text stays
                // "Send".
                String msg = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());
                String[] arry = msg.split("#");
                String sendTxt = "Send";
                if (arry.length > 2) {
                    sendTxt = arry[1];
                }
                msg = msg.replace("#", "");

                msg = msg.replace("SEND", "<b>" + sendTxt + "</b>");

                // Appends a red HTML warning when the item wants a location but GPS is off.
                if (mItem.getIsGpsInformation().equalsIgnoreCase("True") && !LocationUtils.isGpsEnable(getActivity())) {

                    msg = msg + "<br/>" + "<font color='red'>" + getString(R.string.gps_alert_message) + "</font>";
                }
                // The dialog is kept in a field so gpsReceiver can rewrite its message when GPS is
                // switched on or off.
                mDialogFragment = AppCustomDialogFragment.newInstance("", msg, sendTxt, "Cancel");
                mDialogFragment.show(getActivity().getSupportFragmentManager(), "AppCustomDialog");
                mDialogFragment.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        sendToServer();
                    }
                });
            }
        }

    }

    private void requestCallAndLocationPermission() {
        // Requests both permissions when either one is missing. The answer arrives in
        // onRequestPermissionsResult, which continues the flow only if both are granted.
        if ((getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Utils.setHomeScreenSyn(false,getActivity());
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.PHONECALL_AND_LOCATION);

        } else {
            checkingDeviceBlockSenderMode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and an empty result, which a cancelled request produces.
        if (requestCode != Constants.PermissionRequest.PHONECALL_AND_LOCATION || grantResults.length == 0) {
            return;
        }
        // Any single denial ends the flow. The device check runs only when every permission was
        // granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        checkingDeviceBlockSenderMode();
    }

    /**
     * Reads the last location from AppController but sends "0,0" when the item does not want GPS
     * or GPS is off.
     */
    private void sendToServer() {

        str_lattitude = mApp.getmLatitude();
        str_longitude = mApp.getmLongitude();
        if (!"True".equalsIgnoreCase(mItem.getIsGpsInformation()) || !isGPSEnable()) {
            str_lattitude = "0";
            str_longitude = "0";
        }
        String status = "";
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            // Shows the progress dialog only on a message path: either both flags are false or a
            // custom message was entered. A call recorded with an empty message is sent without a
            // dialog.
            if((mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("False") && mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("False")) || !mCustomMessage.equals(""))
            {
                Utils.showProgressDialog(getActivity(), "", "Sending...");
            }

            // Collapses runs of two or more newlines into one blank line, then turns newlines into
            // <br>. Example: "a\n\n\n\nb" becomes "a\n\nb" and is sent as "a<br><br>b".
            mCustomMessage = mCustomMessage.trim().replaceAll("(\n){2,}","\n\n");
            // The status argument is always empty. The result is handled by
            // insertPublicCallAddonsCallHistoryCallback.
            mSsoapServiceManager.insertPublicCallAddons_CallHistory(mCompany.getPID(), getString(R.string.app_id), Installation.id(getActivity()), getString(R.string.device_type), str_lattitude + "," + str_longitude, status, mItem.getCustomId(), mItem.getUserModuleId(), Utils.stringToHtmlString(mCustomMessage.replace("\n","<br>")), "", pImageName, pContactName, pContactEmail, pContactPhoneNumber, pIsCalling,mAddressOutput, insertPublicCallAddonsCallHistoryCallback);


        } else {
            // When offline, the network error dialog appears only on the same message paths that
            // would have shown progress.
            if((mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("False") && mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("False")) || !mCustomMessage.equals("")) {
                Utils.showNetWorkErrorDialog(getActivity());
            }
        }
    }

    /**
     * Builds a warning line for no network, or for a GPS-requiring item when GPS is off. On
     * confirm it marks the send as a call, dials with ACTION_CALL, which needs CALL_PHONE, and
     * then records the call history.
     */
    private void callConfirmAlertByCustom() {
        String msg = "";
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            msg = "Check your internet connection";
        } else if (!isGPSEnable()) {
            if(mItem.getIsGpsInformation().equalsIgnoreCase("True")) {

                msg = "Your location is required. Please enable GPS services in settings.";
            }
        }

        CallConfirmDialog mCallDailog = CallConfirmDialog.newInstance("Are you sure you want to call " + mItem.getMobileNumber() + "?", msg);
        mCallDailog.show(getActivity().getSupportFragmentManager(), "CallDialog");
        mCallDailog.setCallConfirmDialogClickListenr(new CallConfirmDialog.onCallConfirmDialogClickListenr() {

            @Override
            public void onPostiveButtonClick() {
                pIsCalling = "true";
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ (mItem.getMobileNumber())));
                startActivity(callIntent);
                sendToServer();
                Utils.setHomeScreenSyn(false,getActivity());
            }
        });
    }

    private boolean isGPSEnable() {

        return LocationUtils.isGpsEnable(getActivity());
    }

    /**
     * Lets the user pick between the call flow and the custom message flow, for items that allow
     * both.
     */
    private void showAlert1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Choose");

        builder.setPositiveButton(getString(R.string.str_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callConfirmAlertByCustom();
            }
        });
        builder.setNegativeButton(getString(R.string.str_send_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showCustomMessageAlert();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Passes the item's flags as booleans. When the form is submitted, the listener stores the
     * contact details, message and image name in fields and then calls sendToServer, which reads
     * them.
     */
    private void showCustomMessageAlert() {
        mCustomMsgDialogFragment = PublicCallModuleCustomMsgDialogFragment.newInstance(mCompany.getPID(), mItem.getAppUserAnonymousType(), mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("True"), mItem.getIsUploadImage().equalsIgnoreCase("True"),mItem.getIsGpsInformation().equalsIgnoreCase("True"),"PublicCallAddOns");
        mCustomMsgDialogFragment.show(getActivity().getSupportFragmentManager(), "ShowPublicCallCustomMessageDialog");
        mCustomMsgDialogFragment.setOnPublicCustomMsgListener(new PublicCallModuleCustomMsgDialogFragment.OnPublicCustomMsgListener() {
            @Override
            public void customMsg(String mName, String mPhone, String mEmail, String customMsg,String imgName) {
                pContactName = mName;
                pContactPhoneNumber = mPhone;
                pContactEmail = mEmail;
                mCustomMessage = customMsg;
                pImageName = imgName;
                sendToServer();
            }
        });
    }


    /**
     * Reads InsertPublicCallAddons_CallHistoryResult and treats "success" in any case as sent. The
     * confirmation dialog appears only when the fragment is visible and the send was not a call.
     */
    NetworkCallback<Object> insertPublicCallAddonsCallHistoryCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            runnable = null;
            try {
                // Dropping the dialog reference stops gpsReceiver from forwarding location changes
                // to it.
                mCustomMsgDialogFragment = null;
                Utils.hideProgressDialog();
                Object obj;
                SoapObject response = (SoapObject) object;


                if (response.hasProperty("InsertPublicCallAddons_CallHistoryResult")) {
                    obj = response.getProperty("InsertPublicCallAddons_CallHistoryResult");
                    if (obj.toString().toLowerCase().equalsIgnoreCase("success")) {
                        if (isVisible() && pIsCalling.equals("false"))
                            Utils.showDialog(getActivity(), "Your Message Has Been Sent.");

                        // Clears the message and image so the next send does not repeat them. The
                        // contact fields keep their values.
                        mCustomMessage="";
                        pImageName="";
                        Utils.setHomeScreenSyn(false,getActivity());
                    } else {
                        Utils.showDialog(getActivity(), "Unable to process your request, Please try again later");
                    }
                } else {
                    Utils.showDialog(getActivity(), "Something went wrong, Please try again later");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String s) {
            runnable = null;
            try {
                Utils.hideProgressDialog();
                Utils.showCustomToast(getActivity(), s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable runnableCAll) {
            runnable = runnableCAll;

        }
    };
    /**
     * On a location provider change, notifies an open custom message form and rebuilds the
     * predefined message in the same way callConfirmAlert does, adding or dropping the GPS
     * warning.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver()

    {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED"))
            {

                if(mCustomMsgDialogFragment != null){
                    mCustomMsgDialogFragment.locationChanged(getActivity());
                }
                if(mDialogFragment != null) {
                    String msg = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());

                    String[] arry = msg.split("#");
                    String sendTxt = "Send";
                    if (arry.length > 2) {
                        sendTxt = arry[1];
                    }
                    msg = msg.replace("#", "");

                    msg = msg.replace("SEND", "<b>" + sendTxt + "</b>");

                    if (mItem.getIsGpsInformation().equalsIgnoreCase("True") && !LocationUtils.isGpsEnable(getActivity())) {
                        msg = msg + "<br/>" + "<font color='red'>" + getString(R.string.gps_alert_message) + "</font>";
                    }
                    mDialogFragment.upDateMessage(msg);
                }
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered in onPause.
        getContext().registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        // Re-posts a list request that onPause removed, then clears the flag so it is posted only
        // once.
        if (isRequestPaused) {
            isRequestPaused = false;
            handler.post(runnable);
        }
    }
    /**
     * Asks the server whether this device may send. Only "Success" in any case opens the dialogs;
     * any other value shows the stored blocked message. When the property is missing, only the
     * progress dialog closes, and when offline nothing happens.
     */
    private void checkingDeviceBlockSenderMode() {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            Utils.showProgressDialog(getActivity(), "", "Loading...");
            mSsoapServiceManager.checkingDeviceBlockSenderMode(mCompany.getPID(), Installation.id(getActivity()), Preferences.getDeviceID(getActivity())
                    , getString(R.string.app_id), getString(R.string.device_type)
                    , new NetworkCallback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            Utils.hideProgressDialog();
                            SoapObject response = (SoapObject) object;
                            if (response.hasProperty("CheckingDeviceBlockSenderModeResult")) {
                                Object obj = response.getProperty("CheckingDeviceBlockSenderModeResult");
                                if (obj.toString().equalsIgnoreCase("Success")) {
                                    callConfirmAlert();
                                } else {
                                    Utils.showDialog(getActivity(), Preferences.getString(Preferences.PrefType.DeviceBlockedMSG, getActivity()));
                                }
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            Utils.hideProgressDialog();
                            Utils.showDialog(getActivity(), errorMsg);
                        }

                        // This request's runnable is not stored, so onPause does not remove or
                        // re-post it.
                        @Override
                        public void onRunable(Runnable runnableCAll) {

                        }
                    });
        }
    }

}
