/*
 * Lets a user confirm an SMS opt-in by entering a one-time code. On creation it asks the local
 * database for a comma-separated id list and fills the screen from stored preferences, showing
 * only the last four characters of the saved phone number. Resend asks a SOAP service to generate
 * a code for the entered number, then stores the returned code and the time it arrived. Submit
 * compares the typed code with that stored code and rejects it once 15 minutes have passed.
 * Otherwise it sends the opt-in to the server and handles the reply in this activity's own
 * callback methods.
 */
package com.jalbevo.uspdhub;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Serves as the click listener for both buttons and as the network callback for the opt-in submit
 * request; code generation uses its own anonymous callback instead.
 */
public class SMS_OTP_Activity extends BaseActivity implements  View.OnClickListener,NetworkCallback<Object> {
    private Button mButtonSubmit, mButtonResend;
    private EditText mEdittestOTG;
    /**
     * Filled by the getPids callback and keeps this empty default until then; with it empty,
     * split(",")[0] in generateOTP yields "".
     */
    private String pids = "";
    private AutoCompleteTextView mEditTextPhoneNumber;

    private void findViews() {
        try {
            mEditTextPhoneNumber = (AutoCompleteTextView) findViewById(R.id.editTextPhoneNumber);
            mEditTextPhoneNumber.setVisibility(View.VISIBLE);
            // The filter shapes what can be typed; isPhoneNumberValid later checks only that the
            // trimmed text is 12 characters long.
            mEditTextPhoneNumber.setFilters(new InputFilter[]{new PhoneNumberInputFilter()});
            mEditTextPhoneNumber.setText(Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, this));

            mEdittestOTG = (EditText) findViewById(R.id.edittestOTG);
            mButtonSubmit = (Button) findViewById(R.id.buttonSubmit);
            mButtonResend = (Button) findViewById(R.id.buttonResend);
            mButtonSubmit.setOnClickListener(this);
            mButtonResend.setOnClickListener(this);
            mEdittestOTG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's send action on the code field takes the same path as tapping
                    // Submit; returning true consumes the action, and any other action is left to
                    // the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        mButtonSubmit.performClick();
                        return true;
                    }
                    return false;
                }
            });
           String num = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, this);
           String tem = Preferences.getString(Preferences.PrefType.MSVPAGE_DESCRIPTION, this);
            // Replaces the "####" placeholder with the number's last four characters, so
            // "555-123-4567" gives "4567". With fewer than four characters substring throws, and
            // the catch skips setting both text views.
            tem =  tem.replace("####",num.substring(num.length()-4));
            ((TextView) findViewById(R.id.textViewOtpMsg)).setText(Utils.getHtmlText(tem));
            ((TextView) findViewById(R.id.textViewTitle)).setText(Utils.getHtmlText(Preferences.getString(Preferences.PrefType.MSVPAGE_HEADER, this)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg);
        // The pids query runs before the views are bound, and its result arrives through a
        // callback, so pids may still be empty if Resend is tapped first.
        getPids();
        findViews();
    }
    @Override
    public void onClick(View v) {
        hideKeyboard();
        // Buttons are told apart by comparing the view with the stored fields; clicks on any other
        // view only hide the keyboard.
        if (v == mButtonSubmit) {
            sendOTG();
        } else if (v == mButtonResend) {
            generateOTP();
        }
    }

    /**
     * Checks run in a fixed order: empty input, then a match with the stored SMS_OTP, then expiry.
     * Only a matching, unexpired code reaches updateTOServer, and a wrong code never triggers the
     * expiry check.
     */
    private void sendOTG() {
        String otg = mEdittestOTG.getText().toString();
        // Clears the previous error first so a now-valid entry shows none.
        mEdittestOTG.setError(null);
        if (TextUtils.isEmpty(otg)) {
            mEdittestOTG.setError("Please enter OTP");
        } else if (otg.equals(Preferences.getString(Preferences.PrefType.SMS_OTP, this))) {
            if(isOTGExipred()){
                Utils.showDialog(this, "Your OTP has been expired, Please " +
                        "resend and try again.");
            }else {
                updateTOServer();
            }
        } else
            Utils.showDialog(this, "Enter valid OTP");
    }

    /**
     * Sends the stored name, the stored number with dashes removed, the stored ids-and-status
     * string, both device identifiers and the app id. The reply comes back to this activity's
     * onSuccess or onFailure.
     */
    private void updateTOServer() {
        if (NetworkConnection.isNetworkAvailable(this)) {
            // This progress dialog is hidden only in onSuccess or onFailure.
            Utils.showProgressDialogWithCanlable(this, "", "Updating...");
            String smsOptName = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NAME, this);
            String smsOptNUMBER =  Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, this).replace("-","");
            SoapServiceManager manager =
                    SoapServiceManager.getInstance(this);
            manager.insert_Update_SMSOptIn_IDs(smsOptName,smsOptNUMBER, "SMS Opt-In",
                    Preferences.getString(Preferences.PrefType.SMS_OPT_IN_PIDs_AND_STATUS, this),
                    Preferences.getDeviceID(this), Installation.id(this),
                    getString(R.string.app_id), this);
        } else {
            Utils.showCustomToast(this, "No connection.");
        }

    }

    private void getPids() {
        DatabaseQueryManager manager = DatabaseQueryManager.getInstance(this);
        // Only the FETCH_PIDS request code with a String result updates pids; any other code, a
        // null or non-String result, or a failed query shows the generic error dialog and leaves
        // pids as it was.
        manager.getPids(Constants.FETCH_PIDS, new DbQueryCallback<Object>() {
            @Override
            public void onQueryCompleted(int requestCode, Object o) {
                if(requestCode == Constants.FETCH_PIDS && o != null && o instanceof String){
                    pids = (String) o;
                }else {
                    Utils.showDialog(SMS_OTP_Activity.this,
                            "Something went wrong, Please try again later");

                }
            }

            @Override
            public void onQueryResultsFailed(int requestCode, String errorMessge) {
                Utils.showDialog(SMS_OTP_Activity.this,
                        "Something went wrong, Please try again later");

            }
        });

    }

    /**
     * Handles the reply to the opt-in submission. A result equal to "success" in any letter case
     * clears the verification flag and closes the screen. Any other value shows the error dialog,
     * and a reply without that property does nothing beyond hiding the progress dialog.
     */
    @Override
    public void onSuccess(Object response) {

        try {
            Utils.hideProgressDialog();
            // A response that isn't a SoapObject throws here; the catch only prints it, after the
            // progress dialog is already gone.
            SoapObject obj = (SoapObject) response;
            if (obj.hasProperty("Insert_Update_SMSOptIn_IDsResult")) // Check if property exists
            {
                Object prop = obj.getProperty("Insert_Update_SMSOptIn_IDsResult");
                if (prop.toString().toLowerCase().equals("success")) {
                    Utils.showCustomToast(this, "Submitted successfully");
                    Preferences.add(Preferences.PrefType.SMS_OTP_IS_VERIFICATION,
                            false, this);
                    this.finish();
                } else {
                    Utils.showDialog(this, "Something went wrong, Please try " +
                            "again later");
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

    /**
     * Required by NetworkCallback; nothing is done with the runnable.
     */
    @Override
    public void onRunable(Runnable runnable) {

    }
    /**
     * Runs only for a valid number, and shows the network error dialog when offline.
     */
    private void generateOTP() {
        if (isPhoneNumberValid()) {
            if (NetworkConnection.isNetworkAvailable(this)) {
                Utils.showProgressDialog(this, "", "Loading...");
                String mFirstName = Preferences.getString(Preferences.PrefType
                        .SMS_OPT_IN_NAME, this);
                String mEmailAddress = "";
                String mPhoneNumber = mEditTextPhoneNumber.getText().toString();
                // Stored with its dashes, so findViews and updateTOServer read the number as
                // typed; each strips or masks it on its own.
                Preferences.add(Preferences.PrefType.SMS_OPT_IN_NUMBER, mPhoneNumber, this);
                mPhoneNumber = mPhoneNumber.replace("-", "");
                SoapServiceManager soapServiceManager =
                        SoapServiceManager.getInstance(this);
                soapServiceManager.oTPGenerate_Mobile(mPhoneNumber, mFirstName, mEmailAddress,
                        Installation.id(this), Preferences.getString(Preferences.PrefType.DEVICE_ID, this),
                        getString(R.string.app_id),
                        pids.split(",")[0],"0","SMS Opt-in", new NetworkCallback<Object>() {
                            @Override
                            public void onSuccess(Object response) {
                                try {
                                    Utils.hideProgressDialog();
                                    SoapObject obj = (SoapObject) response;
                                    if (obj.hasProperty("OTPGenerate_MobileResult")) // Check if property exists
                                    {
                                        Object prop = obj.getProperty("OTPGenerate_MobileResult");
                                        // The service returns either "error" in any letter case or
                                        // the code itself. That code string is stored as SMS_OTP
                                        // and must match the typed text exactly in sendOTG.
                                        if (prop.toString().toLowerCase().equals("error")) {
                                            Utils.showDialog(SMS_OTP_Activity.this, "Something " +
                                                    "went wrong, Please try again later");
                                        } else {
                                            Preferences.add(Preferences.PrefType.SMS_OTP,prop.toString(),SMS_OTP_Activity.this);
                                            // isOTGExipred parses this value with
                                            // Constants.DATE_TIME_FORMAT, and a string it can't
                                            // parse makes the code count as not expired.
                                            Preferences.add(Preferences.PrefType.SMS_OTP_RECEIVED_TIME, Utils.getCurrentDate(), SMS_OTP_Activity.this);
                                            Utils.showCustomToast(SMS_OTP_Activity.this, "You " +
                                                    "will receive OTP soon");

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
                                    Utils.showDialog(SMS_OTP_Activity.this, errorMessge);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onRunable(Runnable runnable) {
                            }
                        });

            } else {
                Utils.showNetWorkErrorDialog(SMS_OTP_Activity.this);
            }
        }
    }

    /**
     * Any exception, such as a missing or unparsable stored time, leaves isExpired false, and
     * returning from finally discards the exception, so such a code is treated as still valid.
     */
    private boolean isOTGExipred(){
        boolean isExpired = false;
        try {
            String strOtgrecivedTime = Preferences.getString(Preferences.PrefType.SMS_OTP_RECEIVED_TIME,
                    this);
            String currenTime = Utils.getCurrentDate();
            DateFormat dateFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT,
                    Locale.getDefault());
            Date dateOTGRecived = dateFormat.parse(strOtgrecivedTime);
            Date currentDate = dateFormat.parse(currenTime);
            long diff = currentDate.getTime() - dateOTGRecived.getTime();
            // Integer division truncates: 14 min 59 s gives 14, which is still valid, while
            // exactly 15 min gives 15, which is expired. A received time in the future gives a
            // negative value, which counts as not expired.
            long minutes = diff / (60 * 1000) ;
            if (minutes >= 15)
                isExpired = true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            return  isExpired;
        }
    }
    /**
     * Sets a field error and moves focus to the field when the number is empty or not exactly 12
     * characters after trimming. For example, "555-123-4567" passes and "5551234567" fails.
     * Content is not checked here.
     */
    private boolean isPhoneNumberValid() {
        boolean flag = false;
        String phone = mEditTextPhoneNumber.getText().toString().trim();
        mEditTextPhoneNumber.setError(null);
        if (TextUtils.isEmpty(phone)) {
            mEditTextPhoneNumber.setError("Please enter phone number");
            mEditTextPhoneNumber.requestFocus();
        } else if (phone.length() != 12) {
            mEditTextPhoneNumber.setError("Please enter valid phone number");
            mEditTextPhoneNumber.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the code field's window token; any exception from the lookup or the call is
            // printed and ignored.
            inputMethodManager.hideSoftInputFromWindow(mEdittestOTG.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
