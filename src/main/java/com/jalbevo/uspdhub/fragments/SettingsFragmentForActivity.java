/*
 * Builds the app's settings screen: it inflates the layout, wires each row to open an activity or
 * dialog, and keeps checkboxes in step with stored preferences. Checkbox changes are written back
 * at once, and the list/calendar toggle also notifies a static listener shared by every instance.
 * Turning the server checkbox asks for confirmation, then wipes app data and restarts at the
 * splash screen. The test-push row runs a chain: permission check, then TestPushDialogFragment,
 * then a SOAP upload of device details, then a success dialog. A broadcast can close that success
 * dialog through a receiver that is registered in onResume and removed in onPause.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.DataSyncActivity;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.OTG_Activity;
import com.jalbevo.uspdhub.PhoneNumberActivityNative;
import com.jalbevo.uspdhub.PushNotificationSettingsActivity;
import com.jalbevo.uspdhub.SMS_OTP_Activity;
import com.jalbevo.uspdhub.SlapshScreenActivity;
import com.jalbevo.uspdhub.activities.PaacodeOptiosActivity;
import com.jalbevo.uspdhub.activities.SettingsHelpActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.dialogfragments.SMSOptInDialogFragment;
import com.jalbevo.uspdhub.dialogfragments.TestPushDialogFragment;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is its own click listener: onClick first compares the clicked view with stored
 * fields, then falls back to view ids for rows that are not kept in fields.
 */
public class SettingsFragmentForActivity extends Fragment implements View.OnClickListener {
	private static final String TAG = "SettingsFragment";
	/**
	 * These fields are filled only by findViews, which runs only when onCreateView gets a non-null
	 * container; until then they are null.
	 */
	private TextView buttonNotification, textViewPoweredBy, buttonMyProfile, buttonShare, buttonDatasynce, buttonPasscode, buttonTestPush, buttonSMSOptIn, textViewReleaseDate, textViewAppVersion;
	private TextView buttonPhoneNumberModuleScreen;
	/**
	 * Static, so one listener is shared by all instances of this fragment and outlives any single
	 * one; the checkbox callback checks it for null before each use.
	 */
	static setOnEventViewChanged mEventViewChangedListener;
	private CheckBox checkBoxEventType, checkBoxServer, checkBoxContentFullScreen;

	/**
	 * A new receiver is created in each onResume, and onPause unregisters that same instance, so
	 * registration and removal always come in pairs.
	 */
	private DefaultReceiver mDefaultReceiver;
	/**
	 * Holds only the most recent dialog built by showDialog, so the receiver can dismiss it when
	 * the close broadcast arrives.
	 */
	private AlertDialog testPushSuccessDialog;
	/**
	 * Senders must use this exact action and set the boolean extra "closeTestPushDialog" to true,
	 * or DefaultReceiver ignores the broadcast.
	 */
	public static final String ACTION__DEFAULT_INTENT = "custom.intent.action.defult";
	public static final String KEY_DEFAULT_FAV = "com.jalbevo.uspdhub.default";

	public static void setEventViewTypeChangedLister(setOnEventViewChanged onEventViewChanged) {
		mEventViewChangedListener = onEventViewChanged;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// When container is null, rootView stays null: no views are looked up and the fragment has
		// no UI; the two setup calls after findViews need the fields it assigns.
		View rootView = null;
		if (container != null) {
			rootView = inflater.inflate(R.layout.fragment_settings_new, null);
			findViews(rootView);
			setBuildDateAndVersionNumber();
			setUpPhoneNumberscreenButton();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with unRegisterReciever in onPause, so the receiver is live only while the
		// fragment is resumed.
		registerReciver();

	}

	private void registerReciver() {
		IntentFilter ifilter_receiver = new IntentFilter(ACTION__DEFAULT_INTENT);
		mDefaultReceiver = new DefaultReceiver();
		getActivity().registerReceiver(mDefaultReceiver, ifilter_receiver);

	}

	private void findViews(View rootView) {

		buttonNotification = (TextView) rootView.findViewById(R.id.button_Notification);
		buttonMyProfile = (TextView) rootView.findViewById(R.id.button_MyProfile);
		buttonShare = (TextView) rootView.findViewById(R.id.button_share);
		buttonDatasynce = (TextView) rootView.findViewById(R.id.button_datasynce);
		buttonTestPush = (TextView) rootView.findViewById(R.id.button_test_push);
		// Html.fromHtml parses the stored label, but joining it to " " with + keeps only its plain
		// text, not any styling spans.
		buttonTestPush.setText(" " + Html.fromHtml(Preferences.getString(PrefType.TestPushNotifyBtn, getActivity())));
		buttonSMSOptIn = (TextView) rootView.findViewById(R.id.button_sms_opt_in);
		buttonSMSOptIn.setText(" " + Html.fromHtml(Preferences.getString(PrefType.SMSOptTextBtn, getActivity())));

		textViewPoweredBy = (TextView) rootView.findViewById(R.id.tv_poweredby);
		textViewAppVersion = (TextView) rootView.findViewById(R.id.tv_app_version);
		textViewReleaseDate = (TextView) rootView.findViewById(R.id.tv_release_date);

		buttonPhoneNumberModuleScreen = (TextView) rootView.findViewById(R.id.button_PhoneNumberModuleScreen);
		buttonPhoneNumberModuleScreen.setText(" " + Html.fromHtml(Preferences.getString(PrefType.MessagingOptTextBtn, getActivity())));
		buttonPhoneNumberModuleScreen.setOnClickListener(this);
		buttonPasscode = (TextView) rootView.findViewById(R.id.button_passcode);
		buttonPasscode.setOnClickListener(this);

		// The passcode row is shown only when the database reports the private call add-on, and it
		// is hidden otherwise.
		buttonPasscode.setVisibility(DatabaseQueryManager.getInstance(getActivity()).isPrivateCallButtonAddOnsExists() ? View.VISIBLE : View.GONE);

		// The server switch is only offered for app ids 36 and 54
		if (getString(R.string.app_id).equalsIgnoreCase("36") || getString(R.string.app_id).equalsIgnoreCase("54")) {
			rootView.findViewById(R.id.ll_spinerServer).setVisibility(View.VISIBLE);
		}
		else {
			rootView.findViewById(R.id.ll_spinerServer).setVisibility(View.GONE);
		}

		textViewPoweredBy.setOnClickListener(this);
		buttonNotification.setOnClickListener(this);
		buttonMyProfile.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonDatasynce.setOnClickListener(this);
		buttonTestPush.setOnClickListener(this);
		buttonSMSOptIn.setOnClickListener(this);

		checkBoxEventType = (CheckBox) rootView.findViewById(R.id.checkBoxEventType);
		// The listener is detached before setChecked so that restoring the saved state does not
		// fire the callback and re-save or notify as if the user had tapped.
		checkBoxEventType.setOnCheckedChangeListener(null);
		checkBoxEventType.setChecked(Preferences.getBoolean(Preferences.PrefType.IS_ListView, getActivity()));
		checkBoxEventType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The choice is saved first, then the listener is told: checked selects the list
				// view and unchecked selects the calendar view.
				Preferences.add(Preferences.PrefType.IS_ListView, isChecked, getActivity());
				if (isChecked) {
					if (mEventViewChangedListener != null) {
						mEventViewChangedListener.onListViewSeleted();
					}
				} else {
					if (mEventViewChangedListener != null) {
						mEventViewChangedListener.onCalenderViewSeleted();
					}
				}
			}
		});

		// The same app-id test gates the server checkbox, so for other app ids checkBoxServer
		// stays null and mServerChangeListener is never attached.
		if (getString(R.string.app_id).equalsIgnoreCase("36") || getString(R.string.app_id).equalsIgnoreCase("54")) {
			checkBoxServer = (CheckBox) rootView.findViewById(R.id.checkBoxServer);
			checkBoxServer.setOnCheckedChangeListener(null);
			// The checkbox shows the inverse of IS_STAGE_SERVER_1: a stored true leaves it
			// unchecked, and a stored false checks it.
			checkBoxServer.setChecked(!Preferences.getBoolean(PrefType.IS_STAGE_SERVER_1, getActivity()));
			checkBoxServer.setOnCheckedChangeListener(mServerChangeListener);
		}

		rootView.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pvcode "3", "4" and "5" each pick their own terms link; any other value keeps
				// the default link.
				String link = getString(R.string.uspd_terms_link);
				if (getString(R.string.pvcode).equals("3")) {
					link = getString(R.string.inschool_terms_link);
				} else if (getString(R.string.pvcode).equals("4")) {
					link = getString(R.string.twovie_terms_link);
				} else if (getString(R.string.pvcode).equals("5")) {
					link = getString(R.string.myyouth_terms_link);
				}
				android.content.Intent internetIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link));
				internetIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(internetIntent);
				// The same call is made on the share and powered-by paths and on the Android M and
				// later test-push path.
				Utils.setHomeScreenSyn(false, getActivity());
			}
		});

		checkBoxContentFullScreen = (CheckBox) rootView.findViewById(R.id.checkBoxContentFullScreen);
		checkBoxContentFullScreen.setOnCheckedChangeListener(null);
		checkBoxContentFullScreen.setChecked(Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity()));
		checkBoxContentFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Preferences.add(PrefType.IsContentFullScreenView, isChecked, getActivity());

			}
		});
		rootView.findViewById(R.id.imageButtonHelp).setOnClickListener(this);

		rootView.findViewById(R.id.settingsActionBar).setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
		rootView.findViewById(R.id.img_actionbar_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_rate_us).setOnClickListener(this);

		// This must run after buttonMyProfile is assigned, because it reads that view's drawables.
		chnageIconColors();
	}

	/**
	 * A single instance is created with the fragment; the NO handler re-attaches this same object
	 * after reverting the checkbox.
	 */
	private CompoundButton.OnCheckedChangeListener mServerChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Every user toggle goes through confirmation, even though the checkbox has already
			// changed on screen by the time this runs.
			showAlert(isChecked);
		}
	};

	protected void showAlert(final boolean isChecked) {

		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("Confirm");
			alert.setMessage("Are you sure you want to change server?");

			alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Keep the device id across the data reset
					String deviceId = Preferences.getString(PrefType.DEVICE_ID, getActivity());
					Utils.clearAppData(getActivity());
					Intent i = new Intent(getActivity(), SlapshScreenActivity.class);
					// CLEAR_TASK together with NEW_TASK removes the current task, so the app
					// restarts at the splash screen with no settings screen left behind it.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					// Stores !isChecked, matching the inverted display: checking the box stores
					// false.
					Preferences.add(PrefType.IS_STAGE_SERVER_1, !isChecked, getActivity());
					Preferences.add(PrefType.DEVICE_ID, deviceId, getActivity());
					getActivity().finish();
				}
			});

			alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Reverts the checkbox to the stored value with the listener detached, so the
					// revert does not open the dialog again.
					checkBoxServer.setOnCheckedChangeListener(null);
					checkBoxServer.setChecked(!Preferences.getBoolean(PrefType.IS_STAGE_SERVER_1, getActivity()));
					checkBoxServer.setOnCheckedChangeListener(mServerChangeListener);
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.show();

		} catch (Exception e) {
			// If building the dialog fails, the trace is only printed, and the checkbox keeps its
			// new, unconfirmed state.
			e.printStackTrace();
		}
	}

	private void setBuildDateAndVersionNumber() {
		try {
			// If the package lookup throws, the exception skips both setText calls, so neither
			// version nor date is shown.
			String appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			textViewAppVersion.setText("App v " + appVersionName);
			textViewReleaseDate.setText(Utils.getBuildDate(getActivity()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors registerReciver in onResume; each pause removes the receiver created by the
		// previous resume.
		unRegisterReciever();
	}

	private void unRegisterReciever() {
		getActivity().unregisterReceiver(mDefaultReceiver);

	}

	@Override
	public void onClick(View v) {
		if (v == buttonNotification) {
			startActivity(new Intent(getActivity(), PushNotificationSettingsActivity.class));
		} else if (v == buttonMyProfile) {
			MyProfileDialogFragment profileFragment = new MyProfileDialogFragment();
			profileFragment.show(getActivity().getSupportFragmentManager(), "MyProfileDialog");
			FlurryUtils.createEvent("MYPROFILEDIALOG");
		} else if (v == buttonShare) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			String appStoreURL = Preferences.getString(Preferences.PrefType.AppStoreUrl, getActivity());
			// An empty stored URL falls back to a Play Store listing built from this app's package
			// name.
			if (appStoreURL.equals("")) {
				appStoreURL = "https://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName() + "&hl=en";
			}
			sendIntent.putExtra(Intent.EXTRA_TEXT, appStoreURL);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share Via"));
			FlurryUtils.createEvent("APP SHARE");
			Utils.setHomeScreenSyn(false, getActivity());
		} else if (v == buttonDatasynce) {
			startActivity(new Intent(getActivity(), DataSyncActivity.class));
		} else if (v == textViewPoweredBy) {
			Utils.setHomeScreenSyn(false, getActivity());
			android.content.Intent internetIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("http://vendor.example/"));
			internetIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(internetIntent);
		}
		else if (v == buttonPhoneNumberModuleScreen) {
			goToPhoneNumberScreen();
		} else if (v == buttonTestPush) {
			telePhoneManagerPermissionRequest();
		} else if (v == buttonSMSOptIn) {
			// The stored verification flag decides the path: when true, the OTP activity opens;
			// otherwise the opt-in dialog is shown.
			if (Preferences.getBoolean(PrefType.SMS_OTP_IS_VERIFICATION, getActivity())) {
				startActivity(new Intent(getActivity(), SMS_OTP_Activity.class));
			}
			else {
				showSMSOptInAlert();
			}
		}
		 else if (v == buttonPasscode) {
		 startActivity(new Intent(this.getActivity(), PaacodeOptiosActivity.class));
		 Utils.setTemp(getActivity(), false);
		 }
		else if (v.getId() == R.id.imageButtonHelp) {
			startActivity(new Intent(getActivity(), SettingsHelpActivity.class));
		} else if (v.getId() == R.id.img_actionbar_back) {
			getActivity().finish();
		} else if (v.getId() == R.id.button_rate_us) {
			Utils.launchMarket(getActivity());
		}
	}

	/**
	 * Whoever registers through setEventViewTypeChangedLister gets one callback for each state of
	 * the event-type checkbox.
	 */
	public interface setOnEventViewChanged {
		public void onListViewSeleted();

		public void onCalenderViewSeleted();
	}

	/**
	 * Trace of the setup value once the show flag is true: 0 or 1 makes the row visible and tags
	 * it 1; 2 makes it visible and then hides it again; a negative value leaves the layout's own
	 * visibility and sets no tag.
	 */
	private void setUpPhoneNumberscreenButton() {
		try {
			Context context = getActivity();
			if (Preferences.getBoolean(PrefType.IS_SHOW_PHONENUMBER_SCREEN, context)) {
				if (Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, context) >= 0) {
					buttonPhoneNumberModuleScreen.setVisibility(View.VISIBLE);
					if (Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, context) == 2) {
						buttonPhoneNumberModuleScreen.setVisibility(View.GONE);
					} else {
						buttonPhoneNumberModuleScreen.setTag(Integer.valueOf(1));

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup is printed and shown to the user as a short "error" toast.
			Utils.showCustomToast(getActivity(), "error");
		}

	}

	/**
	 * Opens the phone number screen that matches the configured setup value.
	 */
	private void goToPhoneNumberScreen() {
		// Tag 1 opens a screen; otherwise the user sees a "request submitted" notice. With tag 1,
		// values -1 and 0 open the native phone-number screen and 1 opens OTG_Activity; any other
		// value builds no intent, so nothing happens.
		if ((Integer) buttonPhoneNumberModuleScreen.getTag() == 1) {
			Intent intent = null;
			int value = Preferences.getIntDefaultMinus(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, getActivity());
			if (value == -1 || value == 0) {
				intent = new Intent(getActivity(), PhoneNumberActivityNative.class);
			} else if (value == 1) {
				intent = new Intent(getActivity(), OTG_Activity.class);
			}
			if (intent != null) {
				// The extra lets the opened screen know it was launched from settings.
				intent.putExtra("isFromSettingScreen", true);
				startActivity(intent);
			}
		} else {
			Utils.showDialog(getActivity(), "Your request has been submitted and will be processed soon.");
		}

	}

	/**
	 * Acts only when the host is a HomeActivity; when the fragment is detached or hosted
	 * elsewhere, it returns without doing anything.
	 */
	private void switchFragment(Fragment fragment, String fragmentName, boolean isShowslideMenu) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof HomeActivity) {
			HomeActivity fca = (HomeActivity) getActivity();
			fca.switchContent(fragment, fragmentName, isShowslideMenu);
		}
	}

	/**
	 * The request code sent with the permission request; onRequestPermissionsResult matches on it.
	 */
	final int READ_PHONE_STATE_PERMISSION = 1;

	/**
	 * On Android M and later, a missing READ_PHONE_STATE permission triggers a request instead of
	 * the dialog, so the user has to tap again after granting it. Before Android M, permissions
	 * are granted at install time, so the dialog opens directly.
	 */
	private void telePhoneManagerPermissionRequest() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Utils.setHomeScreenSyn(false, getActivity());
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getActivity().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
				requestPermissions(new String[] { android.Manifest.permission.READ_PHONE_STATE }, READ_PHONE_STATE_PERMISSION);
			} else {
				showTestPushAlert();
			}
		} else {
			showTestPushAlert();
		}
	}

	private void showTestPushAlert() {
		TestPushDialogFragment testPushFrag = new TestPushDialogFragment();
		testPushFrag.show(getActivity().getSupportFragmentManager(), "TestPush_Dialog");
		// The dialog's own button triggers the device-details upload that follows.
		testPushFrag.setTestPushDialogClickListenr(new TestPushDialogFragment.onTestPushDialogClickListener() {
			@Override
			public void onButtonClicked() {
				updateDeviceDetails();
			}
		});
	}
	
	private void showSMSOptInAlert(){
		SMSOptInDialogFragment smsOptFrag = new SMSOptInDialogFragment();
		smsOptFrag.show(getActivity().getSupportFragmentManager(), "SMSOptInAlert");
	}

	/**
	 * Maps the phone type to a label; any other type, such as SIP, gives "UNKNOWN".
	 */
	private String getCellularTechnology() {
		TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String CellularTech = "UNKNOWN";
		int ph = manager.getPhoneType();
		switch (ph) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			CellularTech = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			CellularTech = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			CellularTech = "NONE";
			break;
		default:
			CellularTech = "UNKNOWN";
		}
		return CellularTech;
	}

	/**
	 * "UNKNOWN" is kept only when the lookup throws, for example a SecurityException when
	 * READ_PHONE_STATE is missing.
	 */
	private String getIMEI() {
		String IMEI_NO = "UNKNOWN";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			IMEI_NO = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMEI_NO;
	}

	private void updateDeviceDetails() {
		String _RELEASE = android.os.Build.VERSION.RELEASE;
		// \W removes every non-word character, so a model "X-1 Pro" is sent as "X1Pro"; RELEASE is
		// sent unchanged.
		String _MODEL = android.os.Build.MODEL.replaceAll("\\W", "");
		String _PRODUCT = android.os.Build.PRODUCT.replaceAll("\\W", "");
		// When offline, no progress dialog is shown and no call is made; the else branch shows the
		// network error instead.
		if (NetworkConnection.isNetworkAvailable(getActivity())) {
			Utils.showProgressDialog(getActivity(), "", "Loading...");
			Context cxt = getActivity();
			// The installation id is passed twice, as the second and ninth arguments.
			String ID = Installation.id(cxt);
			SoapServiceManager.getInstance(getActivity()).updateDeviceDetails(Preferences.getDeviceID(cxt),
					ID, 
					Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, getActivity()), getString(R.string.app_id), getString(R.string.device_type),
					Utils.getAppVersion(getActivity()), 
					ID, 
					_RELEASE,
					getPhoneNumber(), 
					getDeviceName(), 
					_MODEL, 
					_PRODUCT, 
					getCellularTechnology(), 
					getIMEI(), 
					getCurrentCarrierNetWork(),
					getSIMNetwork(),
					new NetworkCallback<java.lang.Object>() {

				@Override
				public void onSuccess(java.lang.Object result) {
					try {
						// The progress dialog shown before the call is hidden in both onSuccess
						// and onFailure.
						Utils.hideProgressDialog();
						SoapObject resultsRequestSOAP = (SoapObject) result;
						if (resultsRequestSOAP.hasProperty("UpdateDeviceDetailsResult")) {
							java.lang.Object receivedObject = resultsRequestSOAP.getProperty("UpdateDeviceDetailsResult");
							// Response format: status####message
							String[] str = receivedObject.toString().split("####");
							// Only a status of "success", in any letter case, leads to the success
							// dialog: for example, "Success####Sent" shows "Sent". Any other
							// status shows the generic error.
							if (str.length > 0) {
								if (str[0].toLowerCase().equals("success")) {
									// This is the class's own showDialog, so the dialog is stored
									// where DefaultReceiver can close it.
									showDialog(getActivity(), "Success!", str[1]);
								} else {
									Utils.showDialog(getActivity(), "Oops!", "The server encountered an error processing the request.," + " Please try again later.");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRunable(Runnable runnable) {
				}

				@Override
				public void onFailure(String errorMessge) {
					try {

						Utils.hideProgressDialog();
						// The failure message from the network layer is shown to the user as it
						// is.
						Utils.showDialog(getActivity(), errorMessge);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} 
		else {
			Utils.showNetWorkErrorDialog(getActivity());
		}
	}

	/**
	 * Example: manufacturer "maker" with model "X 1" gives "Maker X 1", then "MakerX1". If the
	 * model already starts with the manufacturer (a case-sensitive check), only the model is used.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String name;
		if (model.startsWith(manufacturer)) {
			name = capitalize(model);
		} else {
			name = capitalize(manufacturer) + " " + model;
		}
		return name.replaceAll("\\W", "");
	}

	/**
	 * Null or empty input returns ""; a string that already starts in upper case is returned
	 * unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	private String getPhoneNumber() {
		String result = "";
		try {
			TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// A null line number becomes "", and so does any exception.
			result = (tMgr.getLine1Number() != null) ? tMgr.getLine1Number() : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getCurrentCarrierNetWork() {
		String NetworkType = "UNKNOWN";
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any state other than Wi-Fi connected or connecting is reported as MOBILE_DATA, even
			// with no mobile link; if the lookup throws, the result stays "UNKNOWN".
			boolean isThereWIFIConnection = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			NetworkType = (isThereWIFIConnection) ? "WIFI" : "MOBILE_DATA";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetworkType;
	}

	private String getSIMNetwork() {
		String SIM_NetworkType = "UNKNOWN";
		try {
			TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			SIM_NetworkType = manager.getNetworkOperatorName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-word characters are removed from the operator name, so "Net-One" becomes "NetOne".
		return SIM_NetworkType.replaceAll("\\W", "");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case READ_PHONE_STATE_PERMISSION:
			// A grant only prompts the user to tap again and does not open the dialog itself; a
			// denial or an empty result (a cancelled request) shows the long denial toast.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Utils.showCustomToast(getActivity(), "Now check push notification");
			} else {
				Utils.showCustomLongToast(getActivity(), getString(R.string.call_permission_denied));
			}
			break;
		}
	}

	class DefaultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true "closeTestPushDialog" extra closes the dialog; any other broadcast on
			// this action is ignored.
			boolean IS_PUSH = intent.getExtras().getBoolean("closeTestPushDialog", false);
			if (IS_PUSH) {
				closeTestPushSuccessDialog();
			}
		}
	}

	private void showDialog(Activity context, String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			// The message is parsed as HTML, so server text with markup is shown formatted.
			builder.setMessage(Html.fromHtml(message));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});
			// Each call replaces the stored dialog, so only the newest one can be closed by the
			// broadcast.
			testPushSuccessDialog = builder.create();
			testPushSuccessDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeTestPushSuccessDialog() {
		try {
			// Does nothing if no dialog was ever shown or if it has already been dismissed.
			if (testPushSuccessDialog != null && testPushSuccessDialog.isShowing()) {
				testPushSuccessDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void chnageIconColors() {
		// Index 0 of getCompoundDrawables is the left drawable; multiplying it by opaque grey
		// tints the profile icon.
		Drawable drawable = buttonMyProfile.getCompoundDrawables()[0];
		drawable.setColorFilter(0xff777777, android.graphics.PorterDuff.Mode.MULTIPLY);
	}
}
