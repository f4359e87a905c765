/*
 * Checks a code the user types against the OTP value held in preferences. When the code matches
 * and is under fifteen minutes old, it reports the mobile number to the server. onCreate reads the
 * module name, loads pids from the database and fills the prompt texts. Resend calls the OTP
 * generation service and stores the returned value and its receipt time, which Submit later
 * compares against. The activity itself is the callback for the update call, and a "success" reply
 * marks the invitation verified and moves on to UrlSchemeReceiverActivity.
 */
package com.jalbevo.uspdhub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Verifies the one-time password sent to the user's mobile number.
 */
public class OTG_Activity extends BaseActivity implements View.OnClickListener,
        NetworkCallback<java.lang.Object> {

    private EditText mEdittestOTG;
    private Button mButtonSubmit, mButtonResend;
    /**
     * Module name sent with each resend; falls back to "Messaging Opt-in" when the extra is
     * absent.
     */
    private String mModuleName;
    /**
     * Starts empty and is filled by the database callback from getPids; any request made before
     * that callback arrives sends the empty string.
     */
    private String pids = "";

    private void findViews() {
        try {
            mEdittestOTG = (EditText) findViewById(R.id.edittestOTG);
            mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
            mButtonResend = (Button) findViewById(R.id.buttonResend);
            mButtonSubmit.setOnClickListener(this);
            mButtonResend.setOnClickListener(this);

            // Maps the keyboard's send action onto the Submit button, so both paths run the same
            // validation.
            mEdittestOTG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        mButtonSubmit.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });
            String num = Preferences.getString(Preferences.PrefType.NUMBER, this);
            String tem = Preferences.getString(Preferences.PrefType.MSVPAGE_DESCRIPTION, this);
            // Replaces the #### marker in the description with the last four characters of the
            // stored number, e.g. "0123456789" gives "6789". A number shorter than four characters
            // throws here; the catch then leaves both text views as the layout set them, while the
            // listeners wired above stay active.
            tem = tem.replace("####", num.substring(num.length()-4));
            ((TextView)findViewById(R.id.textViewOtpMsg)).setText(Utils.getHtmlText(tem));
            ((TextView)findViewById(R.id.textViewTitle)).setText(Utils.getHtmlText(Preferences.getString(Preferences.PrefType.MSVPAGE_HEADER, this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            mModuleName = bundle.getString("ModuleName", "Messaging Opt-in");
        }
        getPids();
        findViews();
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonSubmit) {
            sendOTG();
        } else if (v == mButtonResend) {
            generateOTP();
        }
    }

    /**
     * Validating OTG and calling update service
     */
    private void sendOTG() {
        // Checks run in order: empty input, then a match against the stored OTP, then its age. An
        // expired code is therefore reported only when it is also correct.
        String otg = mEdittestOTG.getText().toString();
        mEdittestOTG.setError(null);
        if (TextUtils.isEmpty(otg)) {
            mEdittestOTG.setError("Please enter OTP");
        } else if (otg.equals(Preferences
                .getString(PrefType.OTP, this))) {
            if (isOTGExipred()) {
                Utils.showDialog(this,
                        "Your OTP has been expired, Please resend and try again.");
            } else {
                updateTOServer();
            }

        } else {
            Utils.showDialog(this, "Enter valid OTP");
        }
    }

    /**
     * service call for updating mobile number
     */
    private void updateTOServer() {
        // Without a network only an error dialog is shown. Otherwise the number, name, email and
        // invitation id from preferences, plus the pids, go to the server, and the reply returns
        // to this activity's onSuccess or onFailure.
        if (NetworkConnection.isNetworkAvailable(this)) {
            Utils.showProgressDialog(this, "", "Processing...");
            SoapServiceManager soapServiceManager = SoapServiceManager
                    .getInstance(this);
            soapServiceManager.updateAppUserMobileNumber(Installation
                    .id(this), Preferences.getString(PrefType.DEVICE_ID, this),
                    getString(R.string.app_id), Preferences.getString(
                            Preferences.PrefType.NUMBER, this),
                    getString(R.string.device_type), pids, Preferences
                            .getString(Preferences.PrefType.NAME, this),
                    Preferences
                            .getString(Preferences.PrefType.EMIAL, this),
                    Preferences.getString(PrefType.INVITATION_ID, this),
                    this);
        } else {
            Utils.showNetWorkErrorDialog(this);
        }
    }

    /**
     * Loads pids asynchronously under the FETCH_PIDS request code. A result with another code, a
     * null, or a non-String value shows the same error dialog as a failed query.
     */
    private void getPids() {
        DatabaseQueryManager manager = DatabaseQueryManager
                .getInstance(this);
        manager.getPids(Constants.FETCH_PIDS,
                new DbQueryCallback<java.lang.Object>() {
                    @Override
                    public void onQueryCompleted(int requestCode,
                                                 java.lang.Object returnValue) {
                        if (requestCode == Constants.FETCH_PIDS
                                && returnValue != null
                                && returnValue instanceof String) {
                            pids = (String) returnValue;
                        } else {
                            Utils.showDialog(OTG_Activity.this,
                                    "Something went wrong, Please try again later");
                        }
                    }

                    @Override
                    public void onQueryResultsFailed(int reqestCode,
                                                     String exceptionMessage) {
                        Utils.showDialog(OTG_Activity.this,
                                "Something went wrong, Please try again later");
                    }
                });
    }

    /**
     * Handles the updateAppUserMobileNumber reply, where only a result equal to "success" ignoring
     * case continues. A reply without the result property is dropped after the progress dialog is
     * hidden.
     */
    @Override
    public void onSuccess(java.lang.Object response) {
        try {
            Utils.hideProgressDialog();
            SoapObject soapObject = (SoapObject) response;
            if (soapObject.hasProperty("UpdateAppUserMobileNumberResult")) {
                java.lang.Object obj = soapObject
                        .getProperty("UpdateAppUserMobileNumberResult");
                if (obj.toString().toLowerCase().equals("success")) {

                    Preferences.add(
                            PrefType.INVITATION_BUSINESS_ID_OTP_VERIFIED,
                            true, this);
                    // The finish call inside navigateNextScreent does not end this method, so the
                    // business pid below is still copied after the next screen is started.
                    navigateNextScreent();
                    String pid = Preferences.getString(PrefType.INVITATION_BUSINESS_ID, this);
                    // The invitation business id is copied to the last-selected pid only when it
                    // is non-empty.
                    if (!pid.equals(""))
                        Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, pid, this);
                } else {
                    Utils.showDialog(OTG_Activity.this,
                            "Something went wrong, Please try again later");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRunable(Runnable run) {
    }

    /**
     * Serves the update call only; the resend call has its own callback below.
     */
    @Override
    public void onFailure(String errorMessge) {
        try {
            Utils.hideProgressDialog();
            Utils.showDialog(OTG_Activity.this, errorMessge);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a new OTP for the stored name, number and email; both of its callbacks hide the
     * progress dialog.
     */
    private void generateOTP() {
        if (NetworkConnection.isNetworkAvailable(this)) {
            Utils.showProgressDialog(this, "", "Loading...");
            String name = Preferences.getString(Preferences.PrefType.NAME, this);
            String phone = Preferences.getString(Preferences.PrefType.NUMBER, this);
            String email = Preferences.getString(Preferences.PrefType.EMIAL, this);
            SoapServiceManager soapServiceManager = SoapServiceManager
                    .getInstance(this);

            soapServiceManager.oTPGenerate_Mobile(phone, name, email,
                    Installation.id(this), Preferences.getString(PrefType.DEVICE_ID,
                            this), getString(R.string.app_id), pids,
                    Preferences.getString(PrefType.INVITATION_ID, this),
                    mModuleName, new NetworkCallback<java.lang.Object>() {
                        @Override
                        public void onSuccess(java.lang.Object response) {
                            try {
                                Utils.hideProgressDialog();
                                SoapObject soapObject = (SoapObject) response;
                                if (soapObject
                                        .hasProperty("OTPGenerate_MobileResult")) {

                                    java.lang.Object obj = soapObject
                                            .getProperty("OTPGenerate_MobileResult");
                                    // Any result other than "error", in any letter case, is taken
                                    // to be the code itself and saved over the previous one.
                                    if (obj.toString().toLowerCase()
                                            .equals("error")) {
                                        Utils.showDialog(
                                                OTG_Activity.this,
                                                "Something went wrong, Please try again later");
                                    } else {
                                        Preferences.add(PrefType.OTP,
                                                obj.toString(),
                                                OTG_Activity.this);
                                        Utils.showCustomToast(
                                                OTG_Activity.this,
                                                "You will soon receive the OTP");
                                        // isOTGExipred later parses this value, together with a
                                        // fresh Utils.getCurrentDate result, using
                                        // Constants.DATE_TIME_FORMAT. Both strings must therefore
                                        // be in that format.
                                        Preferences
                                                .add(PrefType.OTP_RECEIVED_TIME,
                                                        Utils.getCurrentDate(),
                                                        OTG_Activity.this);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(String errorMessge) {
                            try {
                                Utils.hideProgressDialog();
                                Utils.showDialog(OTG_Activity.this,
                                        errorMessge);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onRunable(Runnable run) {
                        }
                    });
        } else {
            Utils.showNetWorkErrorDialog(this);
        }

    }

    private void navigateNextScreent() {
        // Stores 2 under PHONE_NUMBER_SCREEN_SETUP_VALUE before leaving; CLEAR_TOP finishes any
        // activities above an existing UrlSchemeReceiverActivity in the task.
        Preferences.add(PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, 2, this);
        Intent intent = new Intent(OTG_Activity.this,
                UrlSchemeReceiverActivity.class);
        intent.putExtra(BundleUtils.KEY_IS_FROM_OTP_SCREEN, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true once at least 15 whole minutes separate the stored receipt time and now. For
     * example, a difference of 899,000 ms truncates to 14 minutes and is not expired, while
     * 900,000 ms gives 15 and is. A missing or unparsable receipt time is caught and leaves the
     * result false.
     */
    private boolean isOTGExipred() {
        boolean temp = false;
        try {
            String strOtgrecivedTime = Preferences.getString(
                    Preferences.PrefType.OTP_RECEIVED_TIME, this);
            String currenTime = Utils.getCurrentDate();
            DateFormat dateFormat = new SimpleDateFormat(
                    Constants.DATE_TIME_FORMAT, Locale.getDefault());

            Date dateOTGRecived = dateFormat.parse(strOtgrecivedTime);
            Date currentDate = dateFormat.parse(currenTime);
            long diff = currentDate.getTime() - dateOTGRecived.getTime();
            // Integer division truncates to whole minutes before the comparison.
            long diffTime = diff / (60 * 1000);
            temp = diffTime >= 15;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;

    }
}
