/*
 * Shows a company's private call-button add-on items in a searchable, pull-to-refresh list and
 * lets the user call an item's number or send a message tied to it. On create it loads the items
 * from the local database if rows exist for the company and tool id, otherwise it requests them
 * from the SOAP service. A non-empty service result is written to the database, and that insert's
 * callback triggers a fetch that rebinds the list. Tapping an item stores it in mItem, checks call
 * and location permissions on Android M and later, then lets callConfirmAlert pick a dialog from
 * the item's flags; confirmed sends go through sendToServer, which posts a call-history record. A
 * pending service runnable is removed on pause and reposted on resume, and a receiver registered
 * between onResume and onPause updates open dialogs when location providers change.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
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
import com.jalbevo.uspdhub.adapter.PrivateCallButtonAddOnsAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.dialogfragments.CallConfirmDialog;
import com.jalbevo.uspdhub.dialogfragments.PrivateCallCustomMessageDialogFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.PrivateCallbuttonAddOnsItems;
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

public class PrivateCallButtonAddOnsFragment extends BaseFragment implements
		NetworkCallback<Object>, AdapterView.OnItemClickListener {

	private static final String LOG_TAG = PrivateCallButtonAddOnsFragment.class
			.getSimpleName();
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * created once in bindToListView keeps seeing current rows, and onItemClick indexes into it by
	 * position.
	 */
	List<PrivateCallbuttonAddOnsItems> listPrivateCallButtonAddOnsItem;
	SoapServiceManager mSsoapServiceManager;
	/**
	 * Coordinates sent with each record; they are reset to "0" when the item doesn't ask for GPS
	 * or GPS is off.
	 */
	private String str_lattitude = "0", str_longitude = "0";
	private AppController mApp;
	/**
	 * The handler comes back from the service manager and the runnable through onRunable; together
	 * they let onPause cancel a request in flight and onResume post it again, with isRequestPaused
	 * recording that a cancel happened.
	 */
	private Handler handler;
	private Runnable runnable;
	private boolean isRequestPaused;
	private PrivateCallButtonAddOnsAdapter mAapter;
	/**
	 * The item last tapped; the dialogs, gpsReceiver and sendToServer all read from it.
	 */
	private PrivateCallbuttonAddOnsItems mItem;
	/**
	 * Message and image name from the custom message dialog; both go back to "" only after the
	 * server reports success.
	 */
	private String mCustomMessage = "";
	private String pImageName = "";
	/**
	 * Becomes "true" only after the user confirms a phone call; it is sent to the server and
	 * suppresses the "sent" dialog.
	 */
	private String pIsCalling = "false";
	private String mAddressOutput = "";

	/**
	 * Kept in fields so gpsReceiver can update whichever dialog is open.
	 */
	private AppCustomDialogFragment mDialogFragment;
	private PrivateCallCustomMessageDialogFragment mMessageDialogFragment;

	/**
	 * The arguments go into a Bundle under the same keys onCreate reads back, so a fragment
	 * recreated by the system gets them again.
	 */
	public static PrivateCallButtonAddOnsFragment getInstance(
			Company company, String title, String titleImgUrl,
			String emptyMessage, String userModuleId, boolean isPrivateModule) {

		PrivateCallButtonAddOnsFragment fragment = new PrivateCallButtonAddOnsFragment();
		Bundle args = new Bundle();
		args.putParcelable(BundleUtils.KEY_COMPANY, company);
		args.putString(BundleUtils.KEY_TOOLS_TITLE, title);
		args.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
		args.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMessage);
		args.putString(BundleUtils.KEY_TOOLS_TOOLID, userModuleId);
		args.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE,
				isPrivateModule);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = AppController.getInstance();

		mSsoapServiceManager = SoapServiceManager.getInstance(getActivity());

		// Shown before either load path; the database callback or the network callbacks hide it.
		showProgreesBar();

		if (getArguments() != null) {

			Bundle args = getArguments();
			str_title = args.getString(BundleUtils.KEY_TOOLS_TITLE);
			str_title_img_url = args.getString(BundleUtils.KEY_TOOLS_IMG_URL);
			mCompany = args.getParcelable(BundleUtils.KEY_COMPANY);
			emptyMsg = args.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
			toolId = args.getString(BundleUtils.KEY_TOOLS_TOOLID);
			isPrivateModule = args
					.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);
		}

		// The database manager must exist before the existence check below uses it.
		if (database_query_manager == null && getActivity() != null) {
			database_query_manager = DatabaseQueryManager
					.getInstance(getActivity());
		}

		// With no company neither load path runs.
		if (mCompany != null) {
			// Cached rows are fetched locally; with none, the request is sent with isFirstSync
			// forced true.
			if (database_query_manager.isPrivateCallButtonAddOnsExists(
					mCompany.getPID(), toolId)) {
				fetchPrivateCallButtonAddOns();
			} else {
				isFirstSync = true;
				privateCallButtonAddOnsServiceCall(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = null;
		// A null container yields no view, and findViews is skipped.
		if (container == null) {
			return null;
		} else {
			rootView = inflater.inflate(R.layout.fragment_custom_module,
					container, false);
			findViews(rootView);
		}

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
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Typing before the adapter exists does nothing; afterwards the lowercased text is
				// kept in searchText and passed to the adapter's filter.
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
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initiateRefresh();
					}
				});

		// The toast appears only when the device is offline and nothing is cached, so the list has
		// nothing to show.
		if (!NetworkConnection.isNetworkAvailable(getActivity())
				&& !database_query_manager.isPrivateCallButtonAddOnsExists(
						mCompany.getPID(), toolId)) {
			Utils.showAimatedToast(getString(R.string.no_network_connection),
					R.id.mLyout, getActivity());
		}
	}

	protected void initiateRefresh() {
		privateCallButtonAddOnsServiceCall(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, keeping the pair balanced across the
		// visible lifetime.
		getContext().registerReceiver(gpsReceiver, new IntentFilter(
				LocationManager.PROVIDERS_CHANGED_ACTION));
		// Posts again the request that onPause removed from the handler.
		if (isRequestPaused) {
			isRequestPaused = false;
			handler.post(runnable);
		}
	}

	/**
	 * Online, it records whether this is a pull refresh, settles the first-sync flag, and starts
	 * the request with the stored last sync time; the results come back to this fragment's
	 * onSuccess, onFailure and onRunable. Offline, it hides the progress bar, shows a toast and
	 * stops the refresh indicator.
	 */
	private void privateCallButtonAddOnsServiceCall(boolean isRefresh) {
		if (NetworkConnection.isNetworkAvailable(getActivity())) {
			isPullToReferesh = isRefresh;
			// When onCreate already set the flag, the preference is skipped; otherwise the stored
			// string is parsed, and anything other than "true" in any case gives false.
			if (!isFirstSync) {
				isFirstSync = Boolean.parseBoolean(Preferences
						.getIsFirstSyncProfile(mCompany.getPID(), toolId,
								getActivity()));
			}
			handler = mSsoapServiceManager.getPrivateCallbuttonAddons_Items(
					toolId,
					mCompany.getPID(),
					isFirstSync + "",
					Preferences.getProfileLastSyncTime(mCompany.getPID(),
							toolId, getActivity()),
					getString(R.string.device_type), Preferences.getString(
							Preferences.PrefType.DEVICE_ID, getActivity()),
					Installation.id(getActivity()),
					getString(R.string.app_id), this);
			// Cleared once the request starts, so a later refresh sends false unless the
			// preference says otherwise.
			if (isFirstSync) {
				isFirstSync = false;
			}
		} else {
			hideProgressBar();
			Utils.showCustomToast(getActivity(),
					getString(R.string.no_network_connection));
			if (mSwipeRefreshLayout != null)
				mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private void fetchPrivateCallButtonAddOns() {
		// The rows arrive in dbQueryCallback under the FETCH token.
		database_query_manager.fetchPrivateCallButtonAddOns(
				Constants.FETCH_PRIVATE_CALL_BUTTON_ADDONS, dbQueryCallback,
				mCompany.getPID(), toolId);
	}

	/**
	 * Both database tokens arrive here: an insert shows the new-content toast and fetches again, a
	 * fetch replaces the list and rebinds. Null data only hides the progress bar.
	 */
	DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {
		@Override
		public void onQueryCompleted(int token, Object data) {

			hideProgressBar();

			if (data != null) {
				switch (token) {
					case Constants.INSERT_PRIVATE_CALL_BUTTON_ADDONS: {
						// The key "Callbutton" plus toolId is the same one bindToListView passes
						// to clearCount.
						showNewContentFoundToast(BaseFragment.mCompany.getPID(),
								"Callbutton" + toolId, getActivity());
						fetchPrivateCallButtonAddOns();
					}
					break;

					case Constants.FETCH_PRIVATE_CALL_BUTTON_ADDONS: {
						if (data instanceof List<?>) {

							List<PrivateCallbuttonAddOnsItems> list = (List<PrivateCallbuttonAddOnsItems>) data;

							// An empty result clears the list, so rebinding shows nothing; for
							// example three cached items and a fetch returning zero leave an empty
							// list and a notified adapter.
							if (list != null && !list.isEmpty()) {
								if (listPrivateCallButtonAddOnsItem != null) {
									listPrivateCallButtonAddOnsItem.clear();
								} else
									listPrivateCallButtonAddOnsItem = new ArrayList<PrivateCallbuttonAddOnsItems>();
								listPrivateCallButtonAddOnsItem.addAll(list);
							} else if (listPrivateCallButtonAddOnsItem != null) {
								listPrivateCallButtonAddOnsItem.clear();
							}
							bindToListView();
						} else {
							LogUtils.LOGV(LOG_TAG, " else FETCH_CUSTOM_MODULE");
						}
					}
					break;
				}
			}
		}

		@Override
		public void onQueryResultsFailed(int token, String errorMessage) {
			try {
				Utils.showDialog(getActivity(), errorMessage);
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void bindToListView() {
		try {
			// Resets the count stored under the key used by the new-content toast.
			clearCount(mCompany.getPID(), "Callbutton" + toolId);
			if (mAapter != null)
				mAapter.notifyDataSetChanged();
			mSwipeRefreshLayout.setRefreshing(false);
			// The adapter is created on the first non-empty list; later it is only notified, since
			// it holds the same list object.
			if (listPrivateCallButtonAddOnsItem != null
					&& !listPrivateCallButtonAddOnsItem.isEmpty()) {
				if (mAapter != null)
					mAapter.notifyDataSetChanged();
				else {
					mAapter = new PrivateCallButtonAddOnsAdapter(
							getActivity(), listPrivateCallButtonAddOnsItem);
					listview.setAdapter(mAapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the response into items for this company and tool; a non-empty list is written to the
	 * database, which chains to a fetch through dbQueryCallback. An empty list shows "no updates"
	 * when items are already listed, otherwise the empty message dialog.
	 */
	@Override
	public void onSuccess(Object soapResponseObject) {
		// The finished request must not be removed or posted again by onPause or onResume.
		runnable = null;
		try {
			mSwipeRefreshLayout.setRefreshing(false);
			hideProgressBar();
			List<PrivateCallbuttonAddOnsItems> list = PrivateCallbuttonAddOnsItems
					.collection(soapResponseObject, mCompany.getPID(), toolId,
							getActivity());
			if (list != null && !list.isEmpty()) {
				isFirstSync = false;
				database_query_manager.insertOrReplacePrivateCallButtonAdOns(
						Constants.INSERT_PRIVATE_CALL_BUTTON_ADDONS, list, dbQueryCallback,
						getActivity());
			} else {
				if (listPrivateCallButtonAddOnsItem != null
						&& !listPrivateCallButtonAddOnsItem.isEmpty()) {
					Utils.showCustomToast(getActivity(),
							getString(R.string.no_updates_found));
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
	public void onFailure(String cause) {
		runnable = null;
		// A callback can arrive after the fragment is detached; with no activity the UI work is
		// skipped.
		if (getActivity() != null) {
			Utils.showCustomToast(getActivity(), cause);
			mSwipeRefreshLayout.setRefreshing(false);
			hideProgressBar();
		}
	}

	@Override
	public void onRunable(Runnable mRunnable) {
		// The service manager hands over the runnable it posted, so onPause can cancel it.
		runnable = mRunnable;

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		mItem = listPrivateCallButtonAddOnsItem.get(position);
		// Runtime permissions are checked only on API 23 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestCallAndLocationPermission();
		} else {
			callConfirmAlert();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels only a pending request, and marks it so onResume posts the same runnable again.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			isRequestPaused = true;
		}
		getContext().unregisterReceiver(gpsReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Offers a call, a custom message or the predefined message,
	 * depending on the selected item's settings.
	 */
	private void callConfirmAlert() {
		// Reset on every tap, so the message-only and predefined paths report "sent" on success.
		pIsCalling = "false";
		if (mItem != null) {
			// Flags are compared to "True" ignoring case: call and message gives a chooser, call
			// only a call confirmation, message only the custom message dialog, and neither the
			// predefined message dialog.
			if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True")
					&& mItem.getIsCustomPredefinedMessage().equalsIgnoreCase(
							"True")) {
				showAlert1();
			} else if (mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("True")) {
				callConfirmAlertByCustom();
			} else if (mItem.getIsCustomPredefinedMessage().equalsIgnoreCase(
					"True")) {
				showCustomMessageAlert();
			} else {
				// When splitting on "#" gives more than two parts, the second becomes the button
				// label. For "Tap #SEND# to alert" the parts are "Tap ", "SEND" and " to alert",
				// so the label is "SEND", the hashes are dropped and "SEND" is bolded; otherwise
				// the label stays "Send".
				String txt_message = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());
				String[] msg=txt_message.split("#");
				String txtBtn = "Send";
				if(msg.length>2)
				{
					txtBtn = msg[1];
				}
				
				txt_message = txt_message.replace("#", "");
				txt_message = txt_message.replace(txtBtn, "<b>"+txtBtn+"</b>");


				// Appends a red HTML warning when the item wants GPS and GPS is off.
				if(mItem.getIsGpsInformation().equalsIgnoreCase("True"))
				{
					if(!LocationUtils.isGpsEnable(getActivity()))
					{
						String mesg = getString(R.string.gps_alert_message);

						txt_message += "<br/><font color='red'>"+mesg+"</font>.";
					}

				}

				// The positive button sends the record without placing a call, so pIsCalling stays
				// "false".
				mDialogFragment = AppCustomDialogFragment.newInstance(
						"", txt_message,txtBtn,"Cancel");
				mDialogFragment.show(getActivity()
						.getSupportFragmentManager(), "AppCustomDialog");
				mDialogFragment
						.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {

							@Override
							public void onButtonClick() {
								sendToServer();

							}
						});

			}
		}
	}


	private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Tells the custom message dialog to recheck location and rebuilds the predefined
			// dialog's text so the GPS warning matches the current GPS state.
			if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION))
			{
				if(mMessageDialogFragment!=null)
				{
					mMessageDialogFragment.locationChanged(getActivity());
				}

				if(mDialogFragment!=null)
				{

					// Rebuilt from the stored preference each time, so the warning reflects only
					// the current state instead of piling up.
					String txt_message = Preferences.getString(Preferences.PrefType.PreDefinedMsg, getActivity());
					String[] msg=txt_message.split("#");
					String txtBtn = "Send";
					if(msg.length>2)
					{
						txtBtn = msg[1];
					}

					txt_message = txt_message.replace("#", "");
					txt_message = txt_message.replace("SEND", "<b>"+txtBtn+"</b>");


					if(mItem.getIsGpsInformation().equalsIgnoreCase("True"))
					{
						if(!LocationUtils.isGpsEnable(getActivity()))
						{
							String mesg = getString(R.string.gps_alert_message);

							txt_message += "<br/><font color='red'>"+mesg+"</font>";
						}

					}
					mDialogFragment.upDateMessage(txt_message);
				}
			}
		}
	};

	/**
	 * request to allow phone calls and location permission
	 */
	private void requestCallAndLocationPermission() {
		// A result of 0 means granted; if either permission is missing, both are requested
		// together.
		if (getActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
				|| getActivity().checkSelfPermission("android.permission.CALL_PHONE") != 0) {
			Utils.setHomeScreenSyn(false,getActivity());
			requestPermissions(new String[] { "android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION" },
					Constants.PermissionRequest.PHONECALL_AND_LOCATION);

		} else {
			callConfirmAlert();

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == Constants.PermissionRequest.PHONECALL_AND_LOCATION) {
			// Every result must be 0; an empty array, as when the request is cancelled, counts as
			// denied, and a denial leaves the tap without a dialog.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != 0) {
					granted = false;
				}
			}
			if (granted) {
				callConfirmAlert();
			}
		}
	}

	/**
	 * Receives the call-history insert result; only a result property equal to "success", ignoring
	 * case, counts as sent.
	 */
	NetworkCallback<Object> insertPrivateCallAddonsCallHistoryCallback = new NetworkCallback<Object>() {

		@Override
		public void onSuccess(Object soapResponseObject) {
			runnable = null;
			try {
				Utils.hideProgressDialog();
				SoapObject resultobj = (SoapObject) soapResponseObject;

				if (resultobj
						.hasProperty("InsertPrivateCallAddons_CallHistoryResult")) {
					Object property = resultobj
							.getProperty("InsertPrivateCallAddons_CallHistoryResult");
					if (property.toString().toLowerCase()
							.equalsIgnoreCase("success")) {
						// The "sent" dialog appears only while the fragment is visible and the
						// record was not for a call.
						if (isVisible()) {
							if (pIsCalling.equals("false"))
								Utils.showDialog(getActivity(),
										"Your Message Has Been Sent.");
						}
						// Cleared so the next send starts empty; failures keep them.
						mCustomMessage = "";
						pImageName = "";
					} else {
						Utils.showDialog(
								getActivity(),
								"Unable to process your request, Please try again later");
					}
				} else {
					Utils.showDialog(getActivity(),
							"Something went wrong, Please try again later");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(String errorCause) {
			runnable = null;
			try {
				Utils.hideProgressDialog();
				Utils.showCustomToast(getActivity(), errorCause);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRunable(Runnable mRunnable) {
			runnable = mRunnable;
		}
	};

	/**
	 * Sends the call/message record, with location when allowed, to the server.
	 */
	private void sendToServer() {
		// Coordinates come from AppController, then are zeroed when the item doesn't ask for GPS
		// or GPS is off; an item with the flag "False" sends "0,0".
		str_lattitude = mApp.getmLatitude();
		str_longitude = mApp.getmLongitude();

		if(!"True".equalsIgnoreCase(mItem.getIsGpsInformation()) || !isGPSEnable())
		{
			str_lattitude="0";
			str_longitude="0";
		}

		if (NetworkConnection.isNetworkAvailable(getActivity())) {

			// The progress dialog, and the offline error below, appear only for predefined-message
			// items or when a custom message exists; a call with no message sends without them.
			if ((mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("False") && mItem
					.getIsCustomPredefinedMessage().equalsIgnoreCase("False"))
					|| !mCustomMessage.equals("")) {
				Utils.showProgressDialog(getActivity(), "", "Sending...");
			}
			// Trims and collapses runs of two or more newlines to one blank line, so
			// "Help\n\n\n\nnow" becomes "Help\n\nnow"; the newlines then become <br> before
			// Utils.stringToHtmlString.
			mCustomMessage = mCustomMessage.trim().replaceAll("(\n){2,}", "\n\n");
			// Location is sent as one "latitude,longitude" string.
			mSsoapServiceManager.insertPrivateCallAddons_CallHistory(mCompany.getPID(),
					getString(R.string.app_id), Installation.id(getActivity()),
					getString(R.string.device_type), str_lattitude + ","
							+ str_longitude, "", mItem.getCustomId(),
					mItem.getUserModuleId(),
					Utils.stringToHtmlString(mCustomMessage.replace("\n", "<br>")),
					pImageName, pIsCalling, mAddressOutput,
					insertPrivateCallAddonsCallHistoryCallback);
		} else {
			if ((mItem.getIsIntiatesPhoneCall().equalsIgnoreCase("False") && mItem
					.getIsCustomPredefinedMessage().equalsIgnoreCase("False"))
					|| !mCustomMessage.equals("")) {
				Utils.showNetWorkErrorDialog(getActivity());
			}
		}

	}

	/**
	 * Asks for confirmation before calling the item's number.
	 */
	private void callConfirmAlertByCustom() {
		// The warning shown under the question; being offline takes priority over GPS being off.
		String mesg = "";

		if (!NetworkConnection.isNetworkAvailable(getActivity())) {
			mesg = "Check your internet connection";
		} else  if (!isGPSEnable() && "True".equalsIgnoreCase(mItem.getIsGpsInformation())) {
			mesg = "Your location is required. Please enable GPS services in settings.";
		}

		CallConfirmDialog callConfirmDialog = CallConfirmDialog.newInstance(
				"Are you sure you want to call " + mItem.getMobileNumber() + "?",
				mesg);
		callConfirmDialog.show(getActivity().getSupportFragmentManager(),
				"CallDialog");
		callConfirmDialog
				.setCallConfirmDialogClickListenr(new CallConfirmDialog.onCallConfirmDialogClickListenr() {

					@Override
					public void onPostiveButtonClick() {
						// Set before sendToServer so the record is marked as a call and the "sent"
						// dialog stays hidden; ACTION_CALL needs the CALL_PHONE permission
						// requested on M and later.
						pIsCalling = "true";
						startActivity(
								new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mItem.getMobileNumber())));
						sendToServer();

					}
				});
	}

	private boolean isGPSEnable() {
		return LocationUtils.isGpsEnable(getActivity());
	}

	/**
	 * Lets the user choose between calling and sending a message.
	 */
	private void showAlert1() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Choose");

		builder.setPositiveButton(getString(R.string.str_call),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callConfirmAlertByCustom();
					}

				});
		builder.setNegativeButton(getString(R.string.str_send_message),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showCustomMessageAlert();
					}

				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showCustomMessageAlert() {
		// Passes the company id and the item's GPS and image-upload flags; on submit the message
		// and image name are stored and sent, and the field lets gpsReceiver notify this dialog.
		mMessageDialogFragment = PrivateCallCustomMessageDialogFragment
				.newInstance(mCompany.getPID(), "True".equalsIgnoreCase(mItem
						.getIsGpsInformation()),
						"True".equalsIgnoreCase(mItem.getIsUploadImage()));
		mMessageDialogFragment.show(getActivity().getSupportFragmentManager(),
				"showCustomMsgDialog");
		mMessageDialogFragment
				.setOnCustomMsgListener(new PrivateCallCustomMessageDialogFragment.onCustomMsg() {

					@Override
					public void customMessage(String msg, String image_name) {
						mCustomMessage = msg;
						pImageName = image_name;
						sendToServer();
					}
				});
	}

}
