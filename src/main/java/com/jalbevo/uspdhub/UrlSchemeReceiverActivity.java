/*
 * Handles an incoming invitation link and finishes it against the SOAP backend. A QR-code link is
 * passed straight to the splash screen. Any other link supplies an invitation id, status and
 * button type from its query, then starts either a profile lookup or a direct status update
 * through SoapServiceManager. The lookup callback checks the invitation, stores the business if it
 * is new, and routes to phone-number validation, the splash screen or the status update. The
 * status-update callback reads a "code####message" reply and, on code 11, starts a sync whose
 * completion broadcast (caught by a receiver registered on resume) opens the splash screen.
 */
package com.jalbevo.uspdhub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import com.google.android.gcm.GCMRegistrar;
import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.AppDialog;
import com.jalbevo.uspdhub.utils.AppDialog.onAppDialogkListenr;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import java.io.StringReader;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;

public class UrlSchemeReceiverActivity extends BaseActivity {

	/**
	 * Action a broadcast must carry for the receiver registered in registerReciver to end this
	 * flow after a sync.
	 */
	public static final String ACTION__SYNC_COMPLETED_INTENT_FROM_URL_SCHEME = "custom.intent.action.sync_completed_urlscheme";
	private SoapServiceManager mManager;
	/**
	 * Holds the handler returned for the most recent request; every request method overwrites it.
	 */
	private Handler _Handler;
	/**
	 * These three start empty, but onCreate replaces them with getQueryParameter results, which
	 * are null when a parameter is missing; comparisons therefore call equalsIgnoreCase on the
	 * constant, not on the field.
	 */
	private String mInvitationId = "";
	private String mStatus = "";
	private String mButtonType = "";
	SyncCompleteReceiverFromUrlScheme compleReceiver;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_scheme_receiver);

		// For app id 36 or 54 the stored stage-server flag is written back unchanged; for every
		// other app id it is forced to false.
		if (getString(R.string.app_id).equals("36")
				|| getString(R.string.app_id).equals("54"))
			Preferences
					.add(PrefType.IS_STAGE_SERVER_1,
							Preferences.getBoolean(
									PrefType.IS_STAGE_SERVER_1, this), this);
		else
			Preferences.add(PrefType.IS_STAGE_SERVER_1, false, this);

		mManager = SoapServiceManager.getInstance(this);

		Uri data = this.getIntent().getData();
		if (data != null) {

			// The QR check runs before any invitation parameter is read, so a QR link is handed
			// whole to the splash screen as "ScannedUri" and this activity ends at once.
			String qrString = data.getQueryParameter("Type");
			if (qrString != null) {
				if (qrString.equalsIgnoreCase("QRCode")) {
					Intent i = new Intent(this, SlapshScreenActivity.class);
					i.putExtra("ScannedUri", data.toString());
					startActivity(i);
					finish();
					return;
				}
			}

			mInvitationId = data.getQueryParameter("InvitationID");
			mStatus = data.getQueryParameter("Status");
			mButtonType = data.getQueryParameter("ButtonType");
			// The number is stored only when present, so a previously stored number survives links
			// without MobileNumber.
			String phoneNumber = data.getQueryParameter("MobileNumber");
			if (phoneNumber != null) {
				Preferences.add(Preferences.PrefType.INVITATION_PHONE_NUMBER,
						phoneNumber, this);
			}

			// mButtonType and mStatus come straight from the query string and are null when the
			// parameter is absent, so the constants are compared against them. A declined
			// private add-on invitation skips the profile lookup and goes
			// straight to the status update.
			if (("PrivateSmartConnectAddOnsTab".equalsIgnoreCase(mButtonType) || "PrivateCallAddOnsTab"
					.equalsIgnoreCase(mButtonType))
					&& "Declined".equalsIgnoreCase(mStatus))
				getUrlScehemeReceiver();
			else
				checkProfileExistOrNot();

		} else {

			// Without a URI, only a launch flagged as coming from the OTP screen continues. It
			// restores the id and status that navigatetToPhoneNumberValidationScreen saved and
			// sends the status update. Any other launch just logs and stays on this screen.
			Bundle mBundle = getIntent().getExtras();

			if (mBundle != null
					&& mBundle.getBoolean(BundleUtils.KEY_IS_FROM_OTP_SCREEN,
							false)) {
				mInvitationId = Preferences.getString(
						Preferences.PrefType.INVITATION_ID, this);
				mStatus = Preferences.getString(
						Preferences.PrefType.INVITATION_STATUS, this);
				getUrlScehemeReceiver();

			}

			LogUtils.LOGI("Url", "Url null");
		}
		// getActionBar returns null when the theme has no action bar; the resulting exception is
		// caught so onCreate still completes.
		try {
			this.getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the reply to the status update sent by getUrlScehemeReceiver.
	 */
	NetworkCallback<java.lang.Object> urlreceiverschemacallback = new NetworkCallback<java.lang.Object>() {

		@Override
		public void onSuccess(java.lang.Object result) {
			if (result != null) {
				try {
					SoapObject rptList = (SoapObject) result;
					if (rptList.hasProperty("Insert_Update_InvitationResult")) {
						java.lang.Object property = rptList
								.getProperty("Insert_Update_InvitationResult");
						String response = property.toString();
						// A reply such as "11####Done" splits into ["11", "Done"]. The message is
						// always stored for later display. Code 11 marks the invitation as
						// OTP-verified and starts a sync, leaving the progress dialog up until the
						// completion broadcast. Any other code clears the verified flag and the
						// stored business id, then goes straight to the splash screen.
						String[] values = response.split("####");
						if (values.length > 1) {
							Preferences.add(
									PrefType.PRIVATE_MODULE_REGISTER_MESSAGE,
									values[1], UrlSchemeReceiverActivity.this);
							if (values[0].equalsIgnoreCase("11")) {
								Preferences
										.add(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED,
												true,
												UrlSchemeReceiverActivity.this);
								doDataSync();

							} else {
								Preferences
										.add(PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED,
												false,
												UrlSchemeReceiverActivity.this);
								Preferences.add(PrefType.INVITATION_BUSINESS_ID,
										"", UrlSchemeReceiverActivity.this);
								hideProgressBar();
								navigateToSplashScreen("");
							}
						} else {
							// A reply without the separator is stored whole as the message.
							hideProgressBar();
							Preferences.add(
									PrefType.PRIVATE_MODULE_REGISTER_MESSAGE,
									property.toString(),
									UrlSchemeReceiverActivity.this);

							navigateToSplashScreen("");
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
					// Cast or parsing errors end in a generic error dialog with no retry.
					hideProgressBar();
					Utils.showDialog(UrlSchemeReceiverActivity.this,
							"Something went wrong, Please try again later");
				}

			} else {
				hideProgressBar();
				Utils.showDialog(UrlSchemeReceiverActivity.this,
						"Something went wrong, Please try again later");
			}

		}

		@Override
		public void onRunable(Runnable r) {
		}

		@Override
		public void onFailure(String fault) {

			// Retry sends the same status update again with the unchanged fields; Cancel closes
			// the activity. Any exception from building or showing the dialog is only logged.
			try {
				hideProgressBar();

				AppDialog
						.newInstance(
								"Error",
								fault,
								"Retry",
								"Cancel",
								new onAppDialogkListenr() {

									@Override
									public void onPostiveButtonClick() {

										getUrlScehemeReceiver();
									}

									@Override
									public void onNativeButtonClick() {

										finish();
									}
								})
						.show(getSupportFragmentManager(), "Error Dialog");

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	};
	/**
	 * Receives the invitation and profile details requested by checkProfileExistOrNot, as an XML
	 * string.
	 */
	NetworkCallback<java.lang.Object> callbackProfileExistOrNot = new NetworkCallback<java.lang.Object>() {

		@Override
		public void onSuccess(java.lang.Object result) {
			try {
				hideProgressBar();
				if (result != null) {
					// An invalid invitation goes to the splash screen, carrying whatever message
					// isInvitaionValid stored.
					if (isInvitaionValid(result)) {
						Context mContext = UrlSchemeReceiverActivity.this;
						DatabaseQueryManager databaseQueryManager = DatabaseQueryManager
								.getInstance(mContext);
						Company company = Company.collectionXMLByCompany(
								result, mContext);
						// A business not yet in the local database is flagged for a first sync,
						// inserted locally and registered with the server. That registration
						// passes a null callback, so its reply is not handled here.
						if (!databaseQueryManager.isBusinessExists(company
								.getPID())) {
							Preferences.add(PrefType.IS_FIRST_SYNC_ROCKLINPD,
									true,
									UrlSchemeReceiverActivity.this);
							databaseQueryManager.insertBusiness(company);
							mManager.insertBusinessDetails(
									company.getPID(),
									Preferences
											.getDeviceID(UrlSchemeReceiverActivity.this),
									UrlSchemeReceiverActivity.this
											.getString(R.string.device_type),
									company.getPName(),
									UrlSchemeReceiverActivity.this
											.getString(R.string.app_id),
									Installation
											.id(UrlSchemeReceiverActivity.this),
									Utils.getAppVersion(UrlSchemeReceiverActivity.this),
									null);
						}
						if (company != null) {
							Preferences
									.add(PrefType.LAST_SELECTED_BUSINESS_PID,
											company.getPID(), mContext);

							// Private add-on invitations do not update the status here. They go to
							// phone validation when that screen is enabled, and that path returns
							// through the OTP branch of onCreate to getUrlScehemeReceiver. Every
							// other button type sends the status update immediately.
							if ("PrivateSmartConnectAddOnsTab"
									.equalsIgnoreCase(mButtonType)
									|| "PrivateCallAddOnsTab"
											.equalsIgnoreCase(mButtonType)) {
								if (Preferences
										.getBoolean(
												PrefType.IS_SHOW_PHONENUMBER_SCREEN,
												mContext))
									navigatetToPhoneNumberValidationScreen();
								else
									navigateToSplashScreen();
							} else
								getUrlScehemeReceiver();

						} else
							showProfileCheckError("\"Something went wrong, try again\"");
					} else
						navigateToSplashScreen();
				}
			} catch (Exception e) {
				// Any exception while parsing or storing offers a retry of the whole lookup.
				showProfileCheckError("\"Something went wrong, try again\"");
			}
		}

		@Override
		public void onRunable(Runnable r) {
		}

		@Override
		public void onFailure(String fault) {
			// A failed lookup only hides the progress dialog and logs the fault. No retry is
			// offered, so the screen stays as it is.
			hideProgressBar();
			showLog(fault);
		}
	};

	private void getUrlScehemeReceiver() {
		// The register-success flag is set before the request so the later screen knows to show
		// the stored message. When offline, Retry calls this method again and Cancel finishes.
		if (NetworkConnection.isNetworkAvailable(UrlSchemeReceiverActivity.this)) {
			Preferences.add(
					PrefType.IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG,
					true, this);
			showProgreesBar();
			// mStatus and mInvitationId must already be set, either from the link or from
			// preferences on the OTP path.
			_Handler = mManager.getUrlSchemeReceiver(mStatus,
					Preferences.getString(PrefType.DEVICE_ID, this),
					Installation.id(this),
					getString(R.string.device_type), mInvitationId,
					getString(R.string.app_id), urlreceiverschemacallback);
		} else {
			AppDialog
					.newInstance(
							"",
							"Please check your internet connection.",
							"Retry",
							"Cancel",
							new onAppDialogkListenr() {

								@Override
								public void onPostiveButtonClick() {
									getUrlScehemeReceiver();

								}

								@Override
								public void onNativeButtonClick() {
									finish();

								}
							}).show(getSupportFragmentManager(), "Error Dialog");

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unRegisterReciever();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReciver();
	}

	/**
	 * Each call creates and registers a fresh receiver and keeps only the latest one in
	 * compleReceiver.
	 */
	private void registerReciver() {

		IntentFilter ifilter_receiver = new IntentFilter(
				ACTION__SYNC_COMPLETED_INTENT_FROM_URL_SCHEME);
		compleReceiver = new SyncCompleteReceiverFromUrlScheme();
		this.registerReceiver(compleReceiver, ifilter_receiver);
	}

	private void unRegisterReciever() {

		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is caught and logged.
			unregisterReceiver(compleReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgreesBar() {
		Utils.showProgressDialog(this, "", "Loading...");
	}

	public void hideProgressBar() {
		Utils.hideProgressDialog();
	}

	/**
	 * Starts SchedulingService with the isFromurlScheme extra while the progress dialog is still
	 * showing; this screen then waits for the sync-completed broadcast.
	 */
	private void doDataSync() {
		Intent mIntent = new Intent(this, SchedulingService.class);
		mIntent.putExtra("isFromurlScheme", true);
		startService(mIntent);
	}

	/**
	 * When the sync-completed broadcast arrives, hides the progress dialog, opens the splash
	 * screen with an empty scheme string and clears the home-screen sync flag.
	 */
	class SyncCompleteReceiverFromUrlScheme extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				hideProgressBar();
				navigateToSplashScreen("");
				Utils.setHomeScreenSyn(false, UrlSchemeReceiverActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Clear-top and single-top reuse an existing splash screen instead of stacking another one.
	 * The extras mark the launch as coming from here, and every call in this class passes an empty
	 * urlString. The zero transition suppresses the animation before this activity finishes.
	 */
	private void navigateToSplashScreen(String urlString) {

		Intent mIntent = new Intent(this, SlapshScreenActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra(BundleUtils.KEY_FROM_URL_SCHEME_ACTIVITY, true);
		mIntent.putExtra(BundleUtils.KEY_DO_URL_SCHEME, urlString);
		startActivity(mIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Same navigation as above, but the intent carries no extras.
	 */
	private void navigateToSplashScreen() {
		Intent mIntent = new Intent(this, SlapshScreenActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Requests the button type registered for the current invitation; the reply goes to
	 * buttonTypeCallback. When offline, a dialog loops Retry back here and Cancel finishes.
	 */
	private void getButtonTypeByInvitationID() {
		if (NetworkConnection.isNetworkAvailable(this)) {
			showProgreesBar();
			_Handler = mManager.getButtonTypeByInvitationID(mInvitationId,
					Installation.id(this), buttonTypeCallback);
		} else {
			AppDialog
					.newInstance(
							"",
							"Please check your internet connection.",
							"Retry",
							"Cancel",
							new onAppDialogkListenr() {

								@Override
								public void onPostiveButtonClick() {
									getButtonTypeByInvitationID();

								}

								@Override
								public void onNativeButtonClick() {
									finish();

								}
							}).show(getSupportFragmentManager(), "Error Dialog");

		}
	}

	NetworkCallback<java.lang.Object> buttonTypeCallback = new NetworkCallback<java.lang.Object>() {

		@Override
		public void onSuccess(java.lang.Object result) {

			try {
				hideProgressBar();
				if (result instanceof SoapObject) {
					SoapObject soapObject = (SoapObject) result;
					if (soapObject
							.hasProperty("GetButtonTypeByInvitationIDResult")) {
						java.lang.Object property = soapObject
								.getProperty("GetButtonTypeByInvitationIDResult");

						// The result nests a ButtonDetails object whose ButtonType attribute picks
						// the route. PrivateCallAddOnsTab goes to phone validation or the splash
						// screen; any other value sends the status update. A missing element
						// throws, and the exception is only logged, so the screen stays unchanged.
						SoapObject detailsSoapObject = (SoapObject) ((SoapObject) property)
								.getProperty("ButtonDetails");
						String buttonType = detailsSoapObject.getAttribute(
								"ButtonType").toString();
						if (buttonType
								.equalsIgnoreCase("PrivateCallAddOnsTab")) {
							if (Preferences.getBoolean(
									PrefType.IS_SHOW_PHONENUMBER_SCREEN,
									UrlSchemeReceiverActivity.this))
								navigatetToPhoneNumberValidationScreen();
							else
								navigateToSplashScreen();
						} else
							getUrlScehemeReceiver();

					}

				} else
					Utils.showDialog(UrlSchemeReceiverActivity.this,
							"Something went wrong, Please try again later");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRunable(Runnable r) {
		}

		@Override
		public void onFailure(String fault) {
			// Retry repeats the button-type request and Cancel closes the activity.
			try {
				hideProgressBar();
				AppDialog
						.newInstance(
								"Error",
								fault,
								"Retry",
								"Cancel",
								new onAppDialogkListenr() {

									@Override
									public void onPostiveButtonClick() {
										getButtonTypeByInvitationID();

									}

									@Override
									public void onNativeButtonClick() {
										finish();

									}
								})
						.show(getSupportFragmentManager(), "Error Dialog");

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	};

	private void navigatetToPhoneNumberValidationScreen() {
		// The id and status are saved first because the OTP branch of onCreate reads them back
		// from preferences. The button type travels as the "ModuleName" extra.
		Preferences.add(PrefType.INVITATION_ID, mInvitationId, this);
		Preferences.add(PrefType.INVITATION_STATUS, mStatus, this);
		Intent intent = new Intent(this, PhoneNumberActivityNative.class);
		intent.putExtra("ModuleName", mButtonType);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private void doGcmWork() {
		// Runs only while no device id is stored. It checks GCM support and registers only when no
		// registration id exists yet.
		if (Preferences.getString(PrefType.DEVICE_ID, this).equals("")) {
			try {
				String SENDER_ID = "YOUR_GCM_SENDER_ID";
				checkNotNull(SENDER_ID, "SENDER_ID");
				GCMRegistrar.checkDevice(this);
				final String regId = GCMRegistrar
						.getRegistrationId(getApplicationContext());
				if (regId.equals("")) {
					GCMRegistrar.register(getApplicationContext(), SENDER_ID);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Throws NullPointerException with the error_config string formatted with the given name.
	 */
	private void checkNotNull(java.lang.Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	private void checkProfileExistOrNot() {
		if (NetworkConnection.isNetworkAvailable(this)) {
			showProgreesBar();
			// Sends the invitation id with the installation id, device id, app id, stored screen
			// density, device type and pvcode. When offline, the same retry dialog used for lookup
			// errors is shown.
			_Handler = mManager.getInvitationDetailsProfileDetialsByID(
					mInvitationId, Installation.id(this),
					Preferences.getDeviceID(this),
					getString(R.string.app_id),
					Preferences.getString(PrefType.DEVICE_DENSITY, this),
					getString(R.string.device_type),
					getString(R.string.pvcode), callbackProfileExistOrNot);
		} else {
			showProfileCheckError("Please check your internet connection.");
		}
	}

	// Reads the InvitationStatus attribute ("code####message"); code "11" means valid.
	private boolean isInvitaionValid(java.lang.Object result) {
		// Starts as null and false, so a reply that is not a String (the cast throws) or fails to
		// parse yields false. When several ButtonDetails tags appear, the last one's attribute
		// wins.
		String InvitationStatus = null;
		boolean isValid = false;
		try {
			String xmlString = (String) result;
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(xmlString));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("ButtonDetails")) {
						InvitationStatus = xpp.getAttributeValue(null,
								"InvitationStatus");
					}

					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equalsIgnoreCase("ButtonDetails")) {
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For "5####Invitation expired" the code is not 11, so the result is false and "Invitation
		// expired" is stored with the dialog flag for the splash screen. A status without the
		// separator returns false and stores nothing.
		if (InvitationStatus != null) {
			String resMsg = InvitationStatus.toString();
			String[] values = resMsg.split("####");
			if (values.length > 1) {
				if (values[0].equals("11"))
					isValid = true;
				else {
					Preferences.add(
							PrefType.IS_SHOW_PRIVATE_MODULE_REGISTER_SUCCESS_DIALOG,
							true, this);
					Preferences.add(PrefType.PRIVATE_MODULE_REGISTER_MESSAGE,
							values[1], this);
				}
			}
		}
		return isValid;
	}

	/**
	 * Builds the shared error dialog for the profile lookup: Retry reruns checkProfileExistOrNot
	 * and Cancel finishes the activity.
	 */
	private void showProfileCheckError(String msg) {
		AppDialog
				.newInstance("", msg, "Retry", "Cancel",
						new onAppDialogkListenr() {

							@Override
							public void onPostiveButtonClick() {

								checkProfileExistOrNot();
							}

							@Override
							public void onNativeButtonClick() {

								finish();
							}
						})
				.show(getSupportFragmentManager(), "Error Dialog");
	}
}
