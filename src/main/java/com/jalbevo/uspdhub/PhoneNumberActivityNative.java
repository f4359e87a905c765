/*
 * Collects a name, phone number and email, validates them, and asks a SOAP service to generate a
 * one-time code, then opens the code-entry screen when a code comes back. onCreate reads the
 * module name, resets the setup preference to 0, binds the views and starts a database lookup
 * whose result fills pids, which is sent with the request. Submit goes through generateOTP, which
 * either skips the whole flow through the opt-out checkbox or validates and sends the request. The
 * reply arrives in onSuccess or onFailure.
 */
package com.jalbevo.uspdhub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.WebViewDaialogActivity;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class PhoneNumberActivityNative extends BaseActivity implements View.OnClickListener, NetworkCallback<Object> {

    private TextView mTextViewTitle, mTextViewTermsAndConditions;
    private EditText mEdittestName, mEdittestPhone, mEdittestEmail;
    private String mModuleName;
    private CheckBox mCheckboxNoThanks;
    private Button mButtonSubmit;
    /**
     * Set by the getPids callback; it stays empty if that lookup fails or has not returned, and
     * the request then carries an empty value.
     */
    private String pids = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_native);
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // Falls back to "Messaging Opt-in" when there are no extras or the key is missing; the
            // value is sent to the service and passed on to the code-entry screen.
            mModuleName = extras != null ? extras.getString("ModuleName", "Messaging Opt-in") : "Messaging Opt-in";
        }
        // Marks phone setup as not done (0); only onSuccess sets it to 1, after a code has been
        // received.
        Preferences.add(Preferences.PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, 0, this);
        findViews();
        getPids();

    }

    private void findViews() {
        mTextViewTitle = findViewById(R.id.textviewPhoneNumberTitle);
        mEdittestName = findViewById(R.id.edittestName);
        mEdittestPhone = findViewById(R.id.edittestPhone);
        mEdittestEmail = findViewById(R.id.edittestEmail);
        mTextViewTermsAndConditions = findViewById(R.id.textViewTermsAndConditions);
        mCheckboxNoThanks = findViewById(R.id.checkboxNoThanks);
        mButtonSubmit = findViewById(R.id.buttonSubmit);
        mButtonSubmit.setOnClickListener(this);
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new PhoneNumberInputFilter();
        mEdittestPhone.setFilters(filter);
        // The title is stored HTML, so it is converted before display.
        mTextViewTitle.setText(Utils.getHtmlText(Preferences.getString(Preferences.PrefType.MobileScreenHeader, this)));
        mTextViewTermsAndConditions.setText(Html.fromHtml("<u>" + "Terms &amp; Conditions" + "</u>"));
        mTextViewTermsAndConditions.setOnClickListener(this);
        // Prefills the phone field with any number saved from an invitation.
        String mobileNumber = Preferences.getString(Preferences.PrefType.INVITATION_PHONE_NUMBER, this);
        mEdittestPhone.setText(mobileNumber);
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonSubmit) {
            generateOTP();
        } else if (v == mTextViewTermsAndConditions) {
            Intent intent = new Intent(this, WebViewDaialogActivity.class);
            intent.putExtra(BundleUtils.KEY_PHONE_MODULE_TERMSANDCONS, Preferences.getString(Preferences.PrefType.MobileScreenTerm_Cond, this));
            startActivity(intent);
        }
    }

    /**
     * Checks name, phone and email in that order and stops at the first failure, so only one field
     * shows an error and gets focus. Errors from an earlier attempt are cleared first. Returns
     * true only when every check passes.
     */
    private boolean isFiledsValid() {
        boolean isValid = false;
        String name = mEdittestName.getText().toString().trim();
        String phone = mEdittestPhone.getText().toString().trim();
        String email = mEdittestEmail.getText().toString().trim();
        mEdittestName.setError(null);
        mEdittestPhone.setError(null);
        mEdittestEmail.setError(null);
        if (TextUtils.isEmpty(name)) {
            mEdittestName.setError("Please enter name");
            mEdittestName.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            mEdittestPhone.setError("Please enter phone number");
            mEdittestPhone.requestFocus();
        } else if (phone.length() != 12) {
            // the length still includes the dashes, which are stripped before sending
            mEdittestPhone.setError("Please enter valid phone number");
            mEdittestPhone.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            mEdittestEmail.setError("Please enter email");
            mEdittestEmail.requestFocus();
        } else if (!Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", email)) {
            mEdittestEmail.setError("Please enter valid email");
            mEdittestEmail.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Sends the code request, or skips it when the user opted out; the activity itself is the
     * network callback.
     */
    private void generateOTP() {
        // Opting out skips validation and the network entirely and goes straight to the next
        // screen, leaving setup recorded as 0.
        if (mCheckboxNoThanks.isChecked()) {
            navigateNextScreent();
            Preferences.add(Preferences.PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, 0, this);
            return;
        }
        // Stops here when a field is invalid; isFiledsValid has already shown the error.
        if (isFiledsValid() == false) {
            return;
        }
        if (NetworkConnection.isNetworkAvailable(this)) {
            hideKeybord();
            Utils.showProgressDialog(this, "", "Loading...");
            String name = mEdittestName.getText().toString().trim();
            String phone = mEdittestPhone.getText().toString().trim();
            String email = mEdittestEmail.getText().toString().trim();
            // Strips dashes, so a 12-character entry such as 555-123-4567 becomes 5551234567,
            // which is stored and sent.
            phone = phone.replaceAll("-", "");
            Preferences.add(Preferences.PrefType.NAME, name, this);
            Preferences.add(Preferences.PrefType.NUMBER, phone, this);
            Preferences.add(Preferences.PrefType.EMIAL, email, this);
            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(this);
            // Passing this activity as the callback routes the reply to onSuccess or onFailure,
            // and both of them hide the progress dialog shown above.
            soapServiceManager.oTPGenerate_Mobile(phone, name, email, Installation.id(this), Preferences.getString(Preferences.PrefType.DEVICE_ID, this), getString(R.string.app_id), pids,
                    Preferences.getString(Preferences.PrefType.INVITATION_ID, this), mModuleName, this);
        } else {
            Utils.showNetWorkErrorDialog(this);
        }
    }

    private void getPids() {
        DatabaseQueryManager manager = DatabaseQueryManager.getInstance(this);
        manager.getPids(Constants.FETCH_PIDS, new DbQueryCallback<Object>() {
            @Override
            public void onQueryCompleted(int requestCode, Object object) {
                // Any result for FETCH_PIDS that is not a String counts as an error, and pids
                // keeps its empty default.
                if (requestCode == Constants.FETCH_PIDS && object != null && object instanceof String) {
                    pids = (String) object;
                } else {
                    Utils.showDialog(PhoneNumberActivityNative.this, "Something went wrong, Please try again later");
                }
            }

            @Override
            public void onQueryResultsFailed(int requestCode, String message) {
                Utils.showDialog(PhoneNumberActivityNative.this, "Something went wrong, Please try again later");
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        // The progress dialog is hidden before the cast, so a result that is not a SoapObject
        // throws, gets caught and printed, and the screen stays usable. When the result property
        // is missing, nothing is shown and the user stays on this screen.
        try {
            Utils.hideProgressDialog();
            SoapObject response = (SoapObject) result;
            if (response.hasProperty("OTPGenerate_MobileResult")) {
                Object obj = response.getProperty("OTPGenerate_MobileResult");
                // "error" in any letter case means the request failed; any other value is kept as
                // the code.
                if (obj.toString().toLowerCase().equals("error")) {
                    Utils.showDialog(this, "Something went wrong, Please try again later");
                } else {
                    Preferences.add(Preferences.PrefType.OTP, obj.toString(), this);
                    Preferences.add(Preferences.PrefType.PHONE_NUMBER_SCREEN_SETUP_VALUE, 1, this);
                    Intent intent = new Intent(this, OTG_Activity.class);
                    intent.putExtra("ModuleName", mModuleName);
                    // When opened from settings, all incoming extras, including
                    // isFromSettingScreen, are copied onto the next screen and may replace
                    // ModuleName with the incoming value. Otherwise CLEAR_TOP removes the
                    // activities above the target.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromSettingScreen")) {
                        intent.putExtras(getIntent());
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                    finish();
                    // finish() only schedules the close, so this timestamp is still written.
                    Preferences.add(Preferences.PrefType.OTP_RECEIVED_TIME, Utils.getCurrentDate(), this);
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
            Utils.showDialog(this, errorMessge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRunable(Runnable runnable) {

    }

    /**
     * Sends the user to the introduction screen until the intro flag is true, and to home after
     * that. CLEAR_TOP together with finish() takes this screen off the back stack.
     */
    private void navigateNextScreent() {
        Intent intent;
        if (Preferences.getBoolean(Preferences.PrefType.INTRO_SCREEN_FIRST_LANCH_VIDEO, this) == false) {
            intent = new Intent(this, InroductionActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the soft keyboard using the token of the focused view; with nothing focused it does
     * nothing.
     */
    private void hideKeybord() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
