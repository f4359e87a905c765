/*
 * Lets a user pick a PrivateSmartConnect item, either by scanning a QR code with a ZBar camera
 * view or by tapping it in a searchable list, and then call its number or send it a message with
 * location to a SOAP service. When online, onCreate first asks the service whether new data exists
 * and offers to download it. List mode loads items from the local database, or syncs them from the
 * service when none are stored, and dbQueryCallback rebinds the adapter. Scanning or tapping
 * stores the item in mItem and runs permission checks, a GPS prompt and a choice dialog, which end
 * in sendToServer. Flags such as isCameraInitilize, isQrCodeScanView and isScreenPaused, plus the
 * shared handler/runnable pair, decide when lifecycle callbacks and dialogs restart the camera or
 * repost a paused request.
 */
package com.jalbevo.uspdhub.fragments;

import android.Manifest;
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
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.adapter.PrivateSmartConnectListAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.dialogfragments.CallConfirmDialog;
import com.jalbevo.uspdhub.dialogfragments.PSCCustomMsgDialogFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.PrivateSmartConnect;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is the scanner's result handler, the network callback for item syncs (onSuccess,
 * onFailure, onRunable) and the list's click listener. The unchecked warning comes from casting
 * database results to List<PrivateSmartConnect>.
 */
@SuppressWarnings("unchecked")
public class PSCFragmentNew extends BaseFragment implements ZBarScannerView.ResultHandler, NetworkCallback<Object>, AdapterView.OnItemClickListener {

    private final String TAG = "PSCFragmentNew";
    /**
     * The p-prefixed flags are the text values "True"/"False" that go to the server as strings.
     * pIsCalling marks a send that follows a confirmed call, and pIsQRCodeScan marks an item
     * reached by scanning rather than from the list. mCustomMessage and pImageName are cleared
     * after a successful send.
     */
    private String mCustomMessage = "", pImageName = "", pContactName = "", pContactPhoneNumber = "", pContactEmail = "", pIsCalling = "False"
            , mAddressOutput = "", pIsQRCodeScan = "True", pIsApproximateDistance = "True";
    /**
     * isQrCodeScanView tells scanner mode from list mode. isCameraInitilize tells onResume whether
     * to restart the camera, and it is set false while a dialog or sync decision is pending.
     * isScreenPaused makes resumeCamera do a full restart after onPause stopped the camera.
     */
    private boolean isQrCodeScanView = true, isCameraInitilize = true, isScreenPaused = false;
    private PrivateSmartConnectListAdapter mAapter;
    /**
     * The item being acted on, set by onItemClick or handleResult and read by every dialog and by
     * sendToServer.
     */
    private PrivateSmartConnect mItem;
    private List<PrivateSmartConnect> itemList;
    /**
     * These are kept as fields so gpsReceiver can rewrite the predefined-message dialog or dismiss
     * the GPS prompt when the location provider changes.
     */
    private AppCustomDialogFragment mDialogFragment, mGpsDialogFragment;
    private PSCCustomMsgDialogFragment mCustomMsgDialogFragment;
    private ZBarScannerView mScannerView;
    private ImageButton mViewSwitcher;
    private String mLattitude, mLongitude;
    private TextView mLocationTextView;
    private SoapServiceManager mSsoapServiceManager;
    private View mFlQrCodeView;
    private ToggleButton mButtonFlash;
    private CameraIntentReceiver cameraIntentReceiver;
    private boolean isFullyOpen;
    /**
     * Local broadcast action and extra read by CameraIntentReceiver: an extra of true stops the
     * camera, and false or missing restarts it if the scanner is visible.
     */
    public static final String KEY_CAMERA_DEFAULT = "com.jalbevo.uspdhub.default";
    public static final String ACTION_CAMERA_DEFAULT_INTENT = "custom.intent.action.default";
    /**
     * Receives both database request codes. A finished insert triggers a fetch, and a finished
     * fetch rebinds the list, so every sync ends with the list reloaded from the database.
     */
    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {

        @Override
        public void onQueryResultsFailed(int requestCode, String message) {
            // Any exception from showing the dialog or stopping the refresh spinner is printed
            // rather than thrown.
            try {
                hideProgressBar();
                Utils.showDialog(getActivity(), message);
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryCompleted(int requestCode, Object object) {
            hideProgressBar();
            // A null result is ignored after the progress bar is hidden.
            if (object != null) {
                switch (requestCode) {
                    // items fetched from the local database
                    case Constants.FETCH_PRIVATE_SMART_CONNECT_ITEMS:
                        if (object instanceof List) {
                            List<PrivateSmartConnect> list = (List<PrivateSmartConnect>) object;
                            // itemList is created the first time non-empty results arrive. An
                            // empty result clears the old rows so stale items do not stay on
                            // screen.
                            if (!list.isEmpty()) {
                                if (itemList != null) {
                                    itemList.clear();
                                } else {
                                    itemList = new ArrayList<>();
                                }
                                itemList.addAll(list);
                            } else if (itemList != null) {
                                itemList.clear();
                            }
                            bindToListView();
                        } else {
                            LogUtils.LOGV(TAG, " else FETCH_CUSTOM_MODULE");
                        }
                        break;

                    // items inserted or updated after a sync
                    case Constants.INSERT_PRIVATE_SMART_CONNECT_iTEMS:
                        // The key must match the one clearCount uses in bindToListView. For
                        // example, toolId "12" gives "PrivateSmartConnectAddOnsTab12".
                        showNewContentFoundToast(mCompany.getPID(), "PrivateSmartConnectAddOnsTab" + toolId, getActivity());
                        fetchPrivateSmartConnectItems();
                        break;
                }
            }
        }
    };
    /**
     * On a location provider change it tells the custom-message dialog, rebuilds the predefined
     * message with or without the GPS warning, and dismisses the GPS prompt once GPS is on. It is
     * registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                try {
                    if (mCustomMsgDialogFragment != null) {
                        mCustomMsgDialogFragment.locationChanged(getActivity());
                    }
                    if (mDialogFragment != null) {
                        String message = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());
                        // The stored message uses '#' to mark the button label. For "Press #OK# to
                        // SEND" the split gives three parts, so the label is "OK". After the '#'
                        // marks are removed and the case-sensitive "SEND" is replaced, the text is
                        // "Press OK to <b>OK</b>". With fewer than three parts the label stays
                        // "Send".
                        String[] msgArray = message.split("#");
                        String buttonName = "Send";
                        if (msgArray.length > 2) {
                            buttonName = msgArray[1];
                        }
                        message = message.replace("#", "");
                        message = message.replace("SEND", "<b>" + buttonName + "</b>");
                        // mDialogFragment is only created in callConfirmAlert after mItem was
                        // checked non-null, so mItem is set here.
                        if ("True".equalsIgnoreCase(mItem.getIsGpsInformation()) && !isGPSEnable()) {
                            message = message + "<br/><font color='red'>" + getString(R.string.gps_alert_message) + "</font>";
                        }
                        mDialogFragment.upDateMessage(message);
                    }
                    if (mGpsDialogFragment != null) {
                        if (isGPSEnable()) {
                            mGpsDialogFragment.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The Runnable the service hands back through onRunable, paired with the handler that
     * getPSCAddons_Items returns. onPause removes it and sets isRequestPaused, and onResume posts
     * it again.
     */
    private Runnable runnable;
    private boolean isRequestPaused;
    private Handler handler;
    private AppController mApp;
    /**
     * Callback for sendToServer. A "success" result shows a confirmation unless the send followed
     * a call, clears the message and image name, and stamps the current date as the item's last
     * scan both in the database and in mItem.
     */
    NetworkCallback<Object> insertPSCAddonsCallHistory = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            // Clearing the runnable stops onPause/onResume from reposting a request that has
            // already finished.
            PSCFragmentNew.this.runnable = null;
            try {
                mCustomMsgDialogFragment = null;
                Utils.hideProgressDialog();
                SoapObject soapObject = (SoapObject) object;
                if (soapObject.hasProperty("InsertPSCAddons_CallHistoryResult")) {
                    Object object1 = soapObject.getProperty("InsertPSCAddons_CallHistoryResult");
                    // The comparison ignores case, so "Success" also counts.
                    if (object1.toString().toLowerCase().equalsIgnoreCase("success")) {
                        // A confirmed call sends with pIsCalling "True", so no "sent" alert
                        // appears while the user is in the dialer.
                        if (isVisible()) {
                            if (pIsCalling.equalsIgnoreCase("False")) {
                                showAlert("Your Message Has Been Sent.");
                            }
                        }

                        mCustomMessage = "";
                        pImageName = "";
                        String scannedDate = Utils.getCurrentDate();
                        if (database_query_manager != null) {
                            database_query_manager.updatePSCLastScannedDate(mCompany.getPID(), mItem.getCustomId(), scannedDate);
                        }
                        mItem.setLastScannedDate(scannedDate);
                        Utils.setHomeScreenSyn(false, getActivity());

                        // The adapter is refreshed only in list mode, so the new last-scanned date
                        // shows on the row.
                        if (itemList != null && listview.getVisibility() == View.VISIBLE && mAapter != null) {
                            mAapter.notifyDataSetChanged();
                        }

                    } else {
                        showAlert("Unable to process your request, Please try again later");
                    }
                } else {
                    showAlert("Something went wrong, Please try again later");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the camera is resumed so the scanner is not left stopped.
                resumeCamera();
            }
        }

        @Override
        public void onRunable(Runnable runnable) {
            PSCFragmentNew.this.runnable = runnable;
        }

        @Override
        public void onFailure(String errorMessge) {
            PSCFragmentNew.this.runnable = null;
            try {
                Utils.hideProgressDialog();
                showAlert(errorMessge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Packs the arguments under the keys that onCreate reads back. isFullyOpen uses a plain string
     * key.
     */
    public static PSCFragmentNew newInstance(Company company, String title
            , String titleImgUrl, String emptyMsg
            , String userModuleId, boolean isPrivateModule
            , boolean isFullyOpen) {

        PSCFragmentNew pscAddons = new PSCFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, userModuleId);
        bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
        bundle.putBoolean("isFullyOpen", isFullyOpen);
        pscAddons.setArguments(bundle);
        return pscAddons;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSsoapServiceManager = SoapServiceManager.getInstance(getActivity());
        mApp = AppController.getInstance();

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
            isPrivateModule = bundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);
            isFullyOpen = bundle.getBoolean("isFullyOpen", false);
        }

        // When online, isCameraInitilize is cleared so onResume does not start the camera.
        // dataSyncServiceCallBack starts it after the service answers or the user chooses.
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            isCameraInitilize = false;
            // firstSync is "true" when nothing is stored yet for this company and toolId.
            String firstSync = "true";
            if (database_query_manager.isPrivateSmartConnectExists(mCompany.getPID(), toolId)) {
                firstSync = "false";
            }
            mSsoapServiceManager.isNewDataAvailableInQRConnectModule(mCompany.getPID(),
                    getString(R.string.app_id),
                    getLastSyncDate(), toolId,
                    firstSync,
                    dataSyncServiceCallBack);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is inflated.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_smart_connect, container, false);
        findViews(rootView);
        return rootView;

    }

    /**
     * Wires the search filter, the list click, the scanner/list toggle and the flash toggle, and
     * asks for permissions on API 23+.
     */
    private void findViews(View rootView) {
        mLocationTextView = rootView.findViewById(R.id.locationView);
        findViewInBaseFragment(rootView);
        setSearchView();
        setHederTitle(str_title, str_title_img_url);
        hideSearchView();
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                if (mAapter != null) {
                    // The filter text is lowercased with the default locale and stored in
                    // searchText before the adapter filters.
                    String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
                    searchText = text;
                    mAapter.filter(text);
                }
            }
        });

        listview.setOnItemClickListener(this);

        mScannerView = rootView.findViewById(R.id.qr_scanner_view);
        mViewSwitcher = rootView.findViewById(R.id.imageButtonQrCode);
        mViewSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViews();
            }
        });
        mFlQrCodeView = rootView.findViewById(R.id.flQrCodeView);
        mButtonFlash = rootView.findViewById(R.id.buttonFlash);
        mButtonFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mScannerView.setFlash(isChecked);
            }
        });

        // Camera and location are requested together when either is missing. The result reaches
        // onRequestPermissionsResult, which acts only on the LOCATION and PHONE_CALL codes.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Utils.setHomeScreenSyn(false, getActivity());
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA}, Constants.PermissionRequest.CAMERA_AND_LOCATION);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh();
            }
        });
        // Offline with items stored, the fragment stays silent. Offline with nothing stored, it
        // shows the no-network toast.
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            if (!database_query_manager.isPrivateSmartConnectExists(mCompany.getPID(), toolId)) {
                Utils.showAimatedToast(getString(R.string.no_network_connection), R.id.mLyout, getActivity());
            }
        }
    }

    /**
     * Pull-to-refresh always asks the service, never just the database.
     */
    protected void initiateRefresh() {
        privateSmartConnectAddOnsServiceCall(true);
    }

    /**
     * Setting the flag here means later resumes restart the camera. The result handler is
     * registered before startCamera, and scanning is limited to QR codes.
     */
    private void initilizeCamera() {
        isCameraInitilize = true;
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setAutoFocus(true);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QRCODE);
        mScannerView.setFormats(formats);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GPS receiver is registered on each resume and unregistered in onPause.
        getContext().registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        // The camera restarts on resume only in scanner mode and only when no pending dialog or
        // sync cleared the flag.
        if (isQrCodeScanView) {
            if (isCameraInitilize) {
                initilizeCamera();
            }
        }
        registerReceiver();
        // The paused request is posted again on the same handler it was removed from.
        if (isRequestPaused) {
            isRequestPaused = false;
            handler.post(runnable);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marking the pause makes the next resumeCamera do a full initialize, because stopCamera
        // below released the camera.
        isScreenPaused = true;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            isRequestPaused = true;
        }
        mScannerView.stopCamera();
        unregisterreceiver();
        getContext().unregisterReceiver(gpsReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy the pending request is dropped without marking it paused.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }


    /**
     * Requests items from the service, and the answer arrives in this fragment's
     * onSuccess/onFailure. isFirstSync is read from preferences only while it is false, is sent as
     * "true"/"false", and is cleared after the call so later syncs are incremental.
     */
    private void privateSmartConnectAddOnsServiceCall(boolean pullToRefresh) {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            isPullToReferesh = pullToRefresh;
            if (!isFirstSync) {
                isFirstSync = Boolean.parseBoolean(Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()));
            }
            handler = mSsoapServiceManager.getPSCAddons_Items(
                    toolId,
                    mCompany.getPID(),
                    "" + isFirstSync,
                    Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),
                    getString(R.string.device_type),
                    Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()),
                    getString(R.string.app_id),
                    this);
            if (isFirstSync) {
                isFirstSync = false;
            }
        } else {
            hideProgressBar();
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * The results come back to dbQueryCallback under the fetch request code.
     */
    private void fetchPrivateSmartConnectItems() {
        database_query_manager.fetchPrivateSmartConnectItems(Constants.FETCH_PRIVATE_SMART_CONNECT_ITEMS, dbQueryCallback, mCompany.getPID(), toolId);

    }

    /**
     * Clears the new-content count for this tool. The adapter is built once, on the first
     * non-empty list, and holds itemList itself, so later clear/addAll calls appear through
     * notifyDataSetChanged. With an empty list and no adapter, nothing is bound.
     */
    private void bindToListView() {
        try {
            clearCount(mCompany.getPID(), "PrivateSmartConnectAddOnsTab" + toolId);
            if (mAapter != null) {
                mAapter.notifyDataSetChanged();
            }
            mSwipeRefreshLayout.setRefreshing(false);
            if (itemList != null && !itemList.isEmpty()) {
                if (mAapter != null) {
                    mAapter.notifyDataSetChanged();
                } else {
                    mAapter = new PrivateSmartConnectListAdapter(getActivity(),
                            itemList);
                    listview.setAdapter(mAapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the service result. Non-empty items go to the database with the insert code, which
     * leads dbQueryCallback to show a toast and refetch. An empty result shows "no updates" when
     * items are already listed, and the empty-message dialog otherwise.
     */
    @Override
    public void onSuccess(Object object) {
        runnable = null;
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
            List<PrivateSmartConnect> customModules = PrivateSmartConnect.collection(object, mCompany.getPID(), toolId, getActivity());
            if (customModules != null && !customModules.isEmpty()) {
                isFirstSync = false;
                database_query_manager.insertUpdatePrivateSmartConnectItems(Constants.INSERT_PRIVATE_SMART_CONNECT_iTEMS, customModules, dbQueryCallback, getActivity());
            } else if (itemList != null && !itemList.isEmpty()) {
                Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                hideProgressBar();
                Utils.showDialog(getActivity(), emptyMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMessge) {
        runnable = null;
        // If the fragment has no activity, nothing is shown.
        if (getActivity() != null) {
            Utils.showCustomToast(getActivity(), errorMessge);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }

    }

    @Override
    public void onRunable(Runnable runnableCAll) {
        runnable = runnableCAll;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marking the item as not scanned stops showAlert's OK button from restarting the camera
        // in list mode.
        pIsQRCodeScan = "False";
        mItem = itemList.get(position);
        if (Build.VERSION.SDK_INT >= 23) {
            requestCallAndLocationPermission();
        } else {
            isValidatePSCItem();
        }

    }


    /**
     * Reads from the database when items exist for this company and tool. Otherwise it runs a
     * service sync marked as the first one.
     */
    private void getSmartConnectItems() {

        if (database_query_manager == null) {
            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        if (mCompany != null) {
            showProgreesBar();
            if (database_query_manager.isPrivateSmartConnectExists(mCompany.getPID(), toolId)) {
                fetchPrivateSmartConnectItems();
            } else {
                isFirstSync = true;
                privateSmartConnectAddOnsServiceCall(false);
            }
        }
    }


    /**
     * Toggles between the two modes. Switching to the scanner hides the list and search and starts
     * the camera. Switching to the list stops the camera, clears itemList (the adapter's backing
     * list, so rows vanish until reload) and reloads the items.
     */
    private void showViews() {
        if (!isQrCodeScanView) {
            isQrCodeScanView = true;
            mViewSwitcher.setImageResource(R.drawable.ic_listview);
            mViewSwitcher.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            collapseSeracView();
            hideSearchView();
            hideKeyBoard();
            listview.setVisibility(View.GONE);
            mFlQrCodeView.setVisibility(View.VISIBLE);
            mScannerView.setVisibility(View.VISIBLE);
            initilizeCamera();
        } else {
            if (itemList != null) {
                itemList.clear();
            }
            isQrCodeScanView = false;
            mViewSwitcher.setImageResource(R.drawable.scan_n);
            mViewSwitcher.setBackgroundResource(R.drawable.qr_code_img_bg);
            showSearchView();
            mScannerView.stopCamera();
            mFlQrCodeView.setVisibility(View.GONE);
            mScannerView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            getSmartConnectItems();
        }
    }


    /**
     * Does nothing while the scanner is hidden. After onPause stopped the camera it does a full
     * initialize. Otherwise it continues the preview, which ZBar pauses after delivering a result.
     */
    private void resumeCamera() {
        if (mScannerView.getVisibility() != View.GONE) {
            if (isScreenPaused) {
                initilizeCamera();
            } else {
                mScannerView.resumeCameraPreview(this);
            }
            isCameraInitilize = true;
            isScreenPaused = false;
        }
    }


    /**
     * Clearing isCameraInitilize keeps onResume from starting the camera behind the dialog. OK
     * resumes scanning only when the current item came from a scan.
     */
    private void showAlert(String message) {
        isCameraInitilize = false;
        AppCustomDialogFragment dialogFragment = AppCustomDialogFragment.newInstance("", message, "Ok", "");
        dialogFragment.setCancelable(false);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "AppDialog");
        dialogFragment.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
            @Override
            public void onButtonClick() {
                if ("True".equalsIgnoreCase(pIsQRCodeScan)) {
                    resumeCamera();
                }
            }
        });
    }


    /**
     * A code must contain "LTPSC". Every occurrence is removed and the rest is looked up as the
     * item's custom id. For example, "LTPSC42" looks up "42".
     */
    @Override
    public void handleResult(Result result) {
        pIsQRCodeScan = "True";
        isScreenPaused = false;
        String qrCodeResult = result.getContents();
        if (qrCodeResult.contains("LTPSC")) {
            qrCodeResult = qrCodeResult.replace("LTPSC", "");
            mItem = database_query_manager.getPSCItem(mCompany.getPID(), toolId, qrCodeResult);
            if (mItem == null) {
                showAlert(getString(R.string.alert_msg_qr_code));
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestCallAndLocationPermission();
                } else {
                    isValidatePSCItem();
                }
            }
        } else {
            // A code without the marker shows the invalid-code text stored in preferences.
            showAlert(Preferences.getString(Preferences.PrefType.QrCodeInvalidMsg, getActivity()));
        }
    }


    /**
     * Shown when the item both starts calls and allows custom messages. Call goes to
     * callConfirmAlertByCustom, the message button opens the custom message dialog, and Cancel
     * resumes the camera.
     */
    private void showAlert1() {
        isCameraInitilize = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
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
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeCamera();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Called only on API 23+, where checkSelfPermission exists. Without location permission it
     * requests it (request code 0) and stops; onRequestPermissionsResult continues once granted.
     */
    private void requestCallAndLocationPermission() {
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isValidatePSCItem();
        } else {
            Utils.setHomeScreenSyn(false, getActivity());
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.LOCATION);
        }
    }

    /**
     * An empty result array or any denied permission ends the flow here. LOCATION continues to
     * item validation, PHONE_CALL to the call confirmation, and any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == Constants.PermissionRequest.LOCATION) {
            isValidatePSCItem();
        } else if (requestCode == Constants.PermissionRequest.PHONE_CALL) {
            callConfirmAlertByCustom();
        }
    }

    /**
     * Coordinates come from AppController and are replaced by "0" when the item does not want GPS
     * or GPS is off. For example, an item with GPS "True" and GPS disabled sends "0,0". The result
     * is reported to insertPSCAddonsCallHistory.
     */
    private void sendToServer() {
        mLattitude = mApp.getmLatitude();
        mLongitude = mApp.getmLongitude();
        if ("True".equalsIgnoreCase(mItem.getIsGpsInformation())) {
            if (!isGPSEnable()) {
                mLattitude = "0";
                mLongitude = "0";
            }
        } else {
            mLattitude = "0";
            mLongitude = "0";
        }

        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            Utils.showProgressDialog(getActivity(), "",
                    "Sending...");
            // The message is trimmed and runs of two or more newlines shrink to one blank line.
            // For example, "Hi\n\n\n\nthere" becomes "Hi\n\nthere", and then "Hi<br><br>there"
            // before Utils.stringToHtmlString.
            mCustomMessage = mCustomMessage.trim().replaceAll("(\n){2,}", "\n\n");
            if (!isGPSEnable()) {
                mLattitude = "0";
                mLongitude = "0";
            }
            mSsoapServiceManager.insertPSCAddons_CallHistory(
                    mCompany.getPID(),
                    getString(R.string.app_id),
                    Installation.id(getActivity()),
                    getString(R.string.device_type),
                    mLattitude + "," + mLongitude
                    , ""
                    , mItem.getCustomId(),
                    mItem.getUserModuleId(),
                    Utils.stringToHtmlString(mCustomMessage.replace("\n",
                            "<br>")),
                    "null",
                    pImageName,
                    pIsCalling.toLowerCase(),
                    mAddressOutput,
                    pIsQRCodeScan,
                    pContactName,
                    pContactPhoneNumber,
                    pContactEmail,
                    pIsApproximateDistance,
                    insertPSCAddonsCallHistory);
        } else {
            // Offline, the alert's OK button resumes the camera for scanned items.
            showAlert("Please check your internet connection, and try again.");
        }

    }

    /**
     * The dialog options follow the item's flags. Its send listener copies the contact details,
     * message and image name into fields and calls sendToServer, and Cancel resumes the camera.
     * The reference is kept for gpsReceiver and cleared after a successful send.
     */
    private void showCustomMessageAlert() {
        isCameraInitilize = false;
        mCustomMsgDialogFragment = PSCCustomMsgDialogFragment.newInstance(
                mItem.getTitle(),
                mCompany.getPID(),
                mItem.getAppUserAnonymousType(),
                "True".equalsIgnoreCase(mItem.getIsCustomPredefinedMessage()),
                "True".equalsIgnoreCase(mItem.getIsUploadImage()),
                "True".equalsIgnoreCase(mItem.getIsGpsInformation()),
                "PrivateSmartConnectAddOnsTab",
                "True".equalsIgnoreCase(mItem.getIsMessageMandatory())
        );
        mCustomMsgDialogFragment.setCancelable(false);
        mCustomMsgDialogFragment.show(getActivity().getSupportFragmentManager(), "ShowPublicCallCustomMessageDialog");
        mCustomMsgDialogFragment.setOnPublicCustomMsgListener(new PSCCustomMsgDialogFragment.OnPublicCustomMsgListener() {

            @Override
            public void customMsg(String name, String phone, String email, String customMsg, String imgFileName) {
                pContactName = name;
                pContactPhoneNumber = phone;
                pContactEmail = email;
                mCustomMessage = customMsg;
                pImageName = imgFileName;
                sendToServer();
            }

        });

        mCustomMsgDialogFragment.setNegativeButtonClickListener(new PSCCustomMsgDialogFragment.OnNegativeButtonClickListener() {
            @Override
            public void negativeButtonClicked() {
                resumeCamera();
            }
        });
    }

    private boolean isGPSEnable() {
        return LocationUtils.isGpsEnable(getActivity());
    }


    /**
     * Resets pIsCalling so only a confirmed call marks the send as a call. It then dispatches on
     * two item flags: both set shows the choice dialog, call only shows the call confirmation,
     * message only shows the custom dialog, and neither shows the predefined-message dialog. A
     * null item just resumes the camera.
     */
    private void callConfirmAlert() {
        pIsCalling = "False";
        if (mItem != null) {
            if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True")
                    && mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("True")) {
                showAlert1();
            } else if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True")) {
                callConfirmAlertByCustom();
            } else if (mItem.getIsCustomPredefinedMessage().equalsIgnoreCase("True")) {
                showCustomMessageAlert();
            } else {
                isCameraInitilize = false;
                // Parses the message the same way gpsReceiver does, so a later GPS change rewrites
                // it the same way.
                String message = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());
                String[] msgArray = message.split("#");
                String buttonName = "Send";
                if (msgArray.length > 2) {
                    buttonName = msgArray[1];
                }
                message = message.replace("#", "");
                message = message.replace("SEND", "<b>" + buttonName + "</b>");
                if ("True".equalsIgnoreCase(mItem.getIsGpsInformation())) {
                    if (!isGPSEnable()) {
                        message = message + "<br/><font color='red'>" + getString(R.string.gps_alert_message) + "</font>";
                    }

                }

                mDialogFragment = AppCustomDialogFragment.newInstance(mItem.getTitle(), message, buttonName, "Cancel");
                mDialogFragment.setCancelable(false);
                mDialogFragment.show(getActivity().getSupportFragmentManager(), "AppCustomDialog");
                mDialogFragment.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        sendToServer();
                    }
                });

                mDialogFragment.setNegativeButtonClickListener(new AppCustomDialogFragment.onNegativeButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        resumeCamera();
                    }
                });
            }
        }else{
            resumeCamera();
        }

    }

    /**
     * The dialog's warning line reads the connection message when offline, the GPS message when
     * online with GPS off and the item wanting location, and is empty otherwise. Confirming starts
     * an ACTION_CALL intent and logs the call through sendToServer with pIsCalling "True".
     */
    private void callConfirmAlertByCustom() {
        // Without CALL_PHONE the permission is requested (request code 1) and the flow stops here;
        // onRequestPermissionsResult resumes it once the permission is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequest.PHONE_CALL);
            return;
        }
        String mesg = "";
        if (!NetworkConnection.isNetworkAvailable(getActivity())) {
            mesg = "Check your internet connection";
        } else if (!isGPSEnable()) {
            if (mItem.getIsGpsInformation().equalsIgnoreCase("True")) {
                mesg = "Your location is required. Please enable GPS services in settings.";
            }
        }
        CallConfirmDialog callConfirmDialog = CallConfirmDialog.newInstance("Are you sure you want to call " + mItem.getMobileNumber() + "?", mesg);
        callConfirmDialog.setCancelable(false);
        callConfirmDialog.show(getActivity().getSupportFragmentManager(), "CallDialog");
        callConfirmDialog.setCallConfirmDialogClickListenr(new CallConfirmDialog.onCallConfirmDialogClickListenr() {
            @Override
            public void onPostiveButtonClick() {
                pIsCalling = "True";
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mItem.getMobileNumber())));
                sendToServer();
                Utils.setHomeScreenSyn(false,getActivity());

            }
        });

        callConfirmDialog.setNegativeButtonCliclListener(new CallConfirmDialog.OnNativeButtonClickDialogClickListenr() {
            @Override
            public void onNativeButtonClick() {
                resumeCamera();
            }
        });
    }

    /**
     * Items that do not ask for GPS, or any item when GPS is already on, go straight to
     * callConfirmAlert. Otherwise the GPS prompt sets pIsApproximateDistance to "False" for the
     * send. Yes opens location settings with isCameraInitilize set, so returning restarts the
     * camera, and No continues without GPS.
     */
    private void isValidatePSCItem() {
        if (mItem != null) {
            if ("False".equalsIgnoreCase(mItem.getIsGpsInformation())) {
                callConfirmAlert();
            } else if (isGPSEnable()) {
                callConfirmAlert();
            } else {
                isCameraInitilize = false;
                pIsApproximateDistance = "False";
                mGpsDialogFragment = AppCustomDialogFragment.newInstance("", getString(R.string.alert_msg_gps_psc), "Yes", "No");
                mGpsDialogFragment.show(getActivity().getSupportFragmentManager(), "AppCustomDialogFragment");
                mGpsDialogFragment.setCancelable(false);
                mGpsDialogFragment.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        isCameraInitilize = true;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                mGpsDialogFragment.setNegativeButtonClickListener(new AppCustomDialogFragment.onNegativeButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        callConfirmAlert();
                    }
                });
            }
        }
    }


    /**
     * Returns whichever of the profile and global sync times parses as later, using the
     * "MM/dd/yyyy hh:mm:ss aa" format. If parsing fails, the global value is kept. If only the
     * profile time is non-empty, it is returned. Otherwise the global value is returned unchanged.
     */
    private String getLastSyncDate() {
        String pLastSyncTime = Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity());
        String gLastSyncTime = Preferences.getUniversalSyncTime(Preferences.PrefType.LAST_DATA_SYNC_TIME, getActivity());
        if (!pLastSyncTime.equals("") && !gLastSyncTime.equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
            try {
                Date pDate = dateFormat.parse(pLastSyncTime);
                Date gDate = dateFormat.parse(gLastSyncTime);
                if (pDate.compareTo(gDate) > 0) {
                    gLastSyncTime = pLastSyncTime;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (!pLastSyncTime.equals("")) {
            gLastSyncTime = pLastSyncTime;
        }
        return gLastSyncTime;
    }

    /**
     * Callback for the sync offered in dataSyncServiceCallBack. It stores items with
     * insertOrReplace and no database callback, so the list is not rebound here, and it starts the
     * camera on success and on failure. Its onRunable ignores the runnable, so lifecycle pausing
     * does not apply to this request.
     */
    NetworkCallback<Object> insertPSFCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            initilizeCamera();
            hideProgressBar();
            List<PrivateSmartConnect> list = PrivateSmartConnect.collection(object, mCompany.getPID(), toolId, getActivity());
            if (list != null && !list.isEmpty()) {
                database_query_manager.insertOrReplacePrivateSmartConnectItems(list, getActivity());
            }
        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
        public void onFailure(String errorMessge) {
            initilizeCamera();
            hideProgressBar();
        }
    };


    /**
     * Handles the onCreate check for new data. The result is split on "##", and a first field of
     * "1" (as in "1##x") shows the download dialog. Any other first field, a No answer or a
     * failure starts the camera.
     */
    NetworkCallback<Object> dataSyncServiceCallBack = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object object) {
            SoapObject soapObject = (SoapObject) object;
            if (soapObject.hasProperty("IsNewDataAvailableInQRConnectModuleResult")) {
                Object object1 = soapObject.getProperty("IsNewDataAvailableInQRConnectModuleResult");
                String[] response = object1.toString().split("##");
                if (response[0].equalsIgnoreCase("1")) {
                    AppCustomDialogFragment dialog = AppCustomDialogFragment.newInstance("",
                            getString(R.string.alert_msg_psc_sync), "YES",
                            "No");
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "AppCustomDialog");
                    dialog.setCancelable(false);
                    dialog.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            // firstSync is worked out again when the button is clicked, since
                            // items may have been stored in the meantime.
                            String firstSync = "true";
                            if (database_query_manager.isPrivateSmartConnectExists(mCompany.getPID(), toolId)) {
                                firstSync = "false";
                            }
                            showProgreesBar();
                            // The handler field is replaced by this request's handler.
                            handler = mSsoapServiceManager.getPSCAddons_Items(toolId,
                                    mCompany.getPID(),
                                    firstSync,
                                    Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),
                                    getString(R.string.device_type),
                                    Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                                    Installation.id(getActivity()),
                                    getString(R.string.app_id),
                                    insertPSFCallback);
                        }
                    });

                    dialog.setNegativeButtonClickListener(new AppCustomDialogFragment.onNegativeButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            initilizeCamera();
                        }
                    });

                } else {
                    initilizeCamera();
                }

            }

        }

        @Override
        public void onFailure(String errorMessge) {
            initilizeCamera();
        }

        @Override
        public void onRunable(Runnable runnable) {

        }
    };


    /**
     * Stops the camera only while the scanner view is visible.
     */
    public void stopCamera() {
        if (mScannerView.getVisibility() != View.GONE) {
            mScannerView.stopCamera();
        }
    }


    /**
     * Restarts the camera after a 500 ms delay, and only while the scanner is visible. new
     * Handler() binds to the calling thread's Looper, so the caller must be a thread that has one.
     */
    public void startCamera() {
        if (mScannerView.getVisibility() != View.GONE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initilizeCamera();
                }
            }, 500);
        }
    }


    /**
     * Lets other components stop or restart the scanner through a local broadcast. Clearing
     * isCameraInitilize after a stop keeps onResume from restarting the camera. A missing extras
     * bundle throws, and the exception is caught and printed.
     */
    class CameraIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean mIsCloseCamera = intent.getExtras().getBoolean(KEY_CAMERA_DEFAULT, false);
                if (mIsCloseCamera) {
                    stopCamera();
                    isCameraInitilize = false;
                } else {
                    if (mScannerView.getVisibility() != View.GONE) {
                        initilizeCamera();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A new receiver is created on each resume, and the field holds the latest one so onPause can
     * unregister it. The filter is passed through IntentFilter's copy constructor.
     */
    private void registerReceiver() {
        IntentFilter camera_filter = new IntentFilter(
        ACTION_CAMERA_DEFAULT_INTENT);
        cameraIntentReceiver = new CameraIntentReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cameraIntentReceiver,
        new IntentFilter(camera_filter));
    }

    /**
     * Nothing is unregistered if no receiver was ever registered.
     */
    private void unregisterreceiver() {
        if(cameraIntentReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cameraIntentReceiver);
        }
    }
}
