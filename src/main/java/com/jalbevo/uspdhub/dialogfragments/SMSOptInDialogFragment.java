/*
 * Shows a dialog where the user enters a name and phone number and ticks favourite profiles for
 * SMS messages, then sends the choice to the SOAP service. bindData fills the list from the
 * favourites cursor, pre-checks profile ids saved in preferences, and pre-fills the fields from
 * the saved opt-in values or, failing those, from the profile values. The submit handling is
 * attached in onStart. With no saved number it requests an OTP and opens the OTP screen; with a
 * changed number it asks for confirmation and then requests an OTP; otherwise it posts the update,
 * whose answer arrives in onSuccess or onFailure. The handler and runnable of the pending update
 * are kept so onPause can remove the request, onResume can post it again, and onDestroy can remove
 * it.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.SMS_OTP_Activity;
import com.jalbevo.uspdhub.adapter.SMSOptInFavAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.CommonModel;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.PhoneNumberInputFilter;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as its own list click listener and as the network callback for the opt-in update request;
 * the OTP request uses a separate anonymous callback.
 */
public class SMSOptInDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, NetworkCallback<Object> {
    private ListView mListView;
    /**
     * Favourites in display order, with parent rows first; stays null when the cursor has no rows,
     * and entry 0's id is the profile id sent with an OTP request.
     */
    private ArrayList<CommonModel> mList;
    private SMSOptInFavAdapter mAdapter;
    private EditText mEditTextName;
    private AutoCompleteTextView mEditTextPhoneNumber;

    private TextInputLayout inputLayoutName, inputLayoutNumber;
    /**
     * Handler returned by the update call, paired with the runnable delivered through onRunable;
     * both are cleared once a response or failure arrives.
     */
    private Handler _handler;
    private Runnable _runnable;
    /**
     * True only while a pending update runnable has been removed in onPause and has not yet been
     * posted again by onResume.
     */
    private boolean isRequestPaused;
    private TextView mErrorView;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_sms_opi_in, null);

        findViews(view);
        bindData();

        builder.setTitle(Html.fromHtml(Preferences.getString(Preferences.PrefType.SMSOptTextBtn, getActivity())))
                .setView(view)
                .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    // Left empty because onStart replaces this button's click listener, so failed
                    // validation keeps the dialog open instead of dismissing it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides any progress dialog and the keyboard before cancelling, so neither
                        // stays on screen after the dialog closes.
                        Utils.hideProgressDialog();
                        hideboardboard();
                        SMSOptInDialogFragment.this.getDialog().cancel();
                    }
                });

        return builder.create();
    }

    private void findViews(View view) {
        // Any exception is printed and swallowed; views after the failing lookup remain null.
        try {
            inputLayoutName = (TextInputLayout) view.findViewById(R.id.input_layout_name);
            inputLayoutNumber = (TextInputLayout) view.findViewById(R.id.input_layout_phonenumber);

            mListView = (ListView) view.findViewById(R.id.listView_sms_fav);
            mListView.setOnItemClickListener(this);
            mEditTextName = (EditText) view.findViewById(R.id.editTextName);
            mEditTextPhoneNumber = (AutoCompleteTextView) view.findViewById(R.id.editTextPhoneNumber);
            mEditTextPhoneNumber.setFilters(new InputFilter[]{new PhoneNumberInputFilter()});
            view.findViewById(R.id.textView_sms_optin_dialog_title).setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
            mErrorView = (TextView) view.findViewById(R.id.textView_sms_optin_error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds mList from the favourites cursor. A row is checked when its pid is among the saved
     * comma-separated ids, for example saved "12,15" checks pid 15. Parent rows are inserted at
     * index 0, so rows A(parent), B, C(parent) end up as [C, A, B].
     */
    private void bindData() {
        String[] pids = null;
        String selectedPIDs = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_PIDs, getActivity());
        // An empty saved string leaves pids null, so no row starts checked.
        if (!selectedPIDs.equals("")) {
            pids = selectedPIDs.split(",");
        }
        DatabaseQueryManager DB = DatabaseQueryManager.getInstance(getActivity());
        Cursor favCursor = DB.getFavCursor();

        // With no favourites, no adapter is set and mList stays null, which the submit path checks
        // before using entry 0.
        if (favCursor != null && favCursor.getCount() > 0) {
            mList = new ArrayList<>();
            CommonModel obj;
            favCursor.moveToFirst();
            while (favCursor.isAfterLast() == false) {
                obj = new CommonModel();
                obj.setId(favCursor.getString(favCursor.getColumnIndex("pid")));
                obj.setName(favCursor.getString(favCursor.getColumnIndex("pname")));
                obj.setIsParent(favCursor.getString(favCursor.getColumnIndex("isParent")));
                if (pids != null) {
                    for (String profileId : pids) {
                        if (obj.getId().equals(profileId)) {
                            obj.setIsChecked(true);
                            break;
                        }
                    }
                }
                if (obj.getIsParent().equalsIgnoreCase("True")) {
                    mList.add(0, obj);
                } else {
                    mList.add(obj);
                }
                favCursor.moveToNext();
            }
            setAdapter();
            favCursor.close();
        }
        String smsOptName = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NAME, getActivity());
        String smsOptNUMBER = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, getActivity());
        mEditTextName.setText(smsOptName);
        // Falls back to the profile name when no opt-in name was saved yet.
        if (smsOptName.equals("")) {
            mEditTextName.setText(Preferences.getString(Preferences.PrefType.MYPROFILE_NAME, getActivity()));
        }

        mEditTextPhoneNumber.setText(smsOptNUMBER);
        if (smsOptNUMBER.equals("")) {
            // Reformats the profile number into the dashed form the validator expects: "(555)
            // 123-4567" becomes "555) 123-4567", then "555 123-4567", then "555-123-4567", which
            // is 12 characters.
            String phoneString = Preferences.getString(Preferences.PrefType.MYPROFILE_PHONENUMBER, getActivity()).replace("(", "").replace(")", "").replace(" ", "-");
            mEditTextPhoneNumber.setText(phoneString);
        }
    }

    private void setAdapter() {
        mAdapter = new SMSOptInFavAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Returns a one-element list holding the line-1 number, or null when the telephony service
     * reports null or an empty string.
     */
    private ArrayList<String> getPhoneNumber() {
        ArrayList<String> phoneArray = null;
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        if (phoneNumber != null) {
            if (phoneNumber.length() > 0) {
                phoneArray = new ArrayList<>();
                phoneArray.add(phoneNumber);
            }
        }
        return phoneArray;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mList directly because the adapter was built on that same list; the
        // flag is toggled in place and the list is redrawn.
        CommonModel currentItem = mList.get(position);
        currentItem.setIsChecked(!currentItem.isChecked());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideboardboard();
                    final String previousNum = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, getActivity());
                    // No saved number means a first opt-in, which goes through OTP verification
                    // using the first list entry's id; nothing happens when the list is null or
                    // empty.
                    if (TextUtils.isEmpty(previousNum)) {
                        if (mList != null && mList.size() > 0) {
                            generateOTP(mList.get(0).getId());
                        }
                    } else {
                        // Numbers are compared with dashes stripped, so only a real digit change
                        // asks for confirmation before requesting a new OTP.
                        if (isNumberChanged(previousNum)) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Your phone number is changed, Are you sure you want to processed?")
                                    .setPositiveButton("Processed", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mList != null && mList.size() > 0) {
                                                generateOTP(mList.get(0).getId());
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }else {
                            // The number is unchanged, so the profile selections are updated
                            // directly without a new OTP.
                            insert_Update_SMSOptIn_IDs();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sends the name, phone number and profile selections to the server.
     */
    private void insert_Update_SMSOptIn_IDs() {
        // Runs only after validation and a network check; the dashes are stripped before sending,
        // so "555-123-4567" is sent as "5551234567".
        if (isFiledsValid()) {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                mErrorView.setVisibility(View.GONE);
                Utils.showProgressDialogWithCanlable(getActivity(), "", "Updating...");
                String name = mEditTextName.getText().toString().trim();
                String phoneNumber = mEditTextPhoneNumber.getText().toString().trim().replace("-", "");
                SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
                // The returned handler is kept so the lifecycle methods can remove or post again
                // the runnable that onRunable receives.
                _handler = soapServiceManager.insert_Update_SMSOptIn_IDs(name, phoneNumber,
                        "SMS Opt-In", getProfileIDs(), Preferences.getDeviceID(getActivity()),
                        Installation.id(getActivity()), getString(R.string.app_id), SMSOptInDialogFragment.this);
            } else {
                Utils.showCustomToast(getActivity(), "No connection.");
            }
        }
    }

    /**
     * Encodes every list entry with its checked flag, not only the checked ones, for example
     * "12:true,15:false"; returns "" when mList is null.
     */
    private String getProfileIDs() {
        String proIds = "";
        if (mList != null) {
            for (CommonModel obj : mList) {
                if (proIds.equals("")) {
                    proIds += obj.getId() + ":" + obj.isChecked();
                } else {
                    proIds += "," + obj.getId() + ":" + obj.isChecked();
                }
            }
        }
        return proIds;
    }

    /**
     * Clears both error states first, then checks in order and stops at the first failure. The
     * length test counts the trimmed text including dashes, so "555-123-4567" passes while
     * "5551234567" (10 characters) fails.
     */
    private boolean isFiledsValid() {
        boolean isValid = false;
        String name = mEditTextName.getText().toString().trim();
        String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
        inputLayoutName.setErrorEnabled(false);
        inputLayoutNumber.setErrorEnabled(false);

        if (TextUtils.isEmpty(name)) {
            mEditTextName.requestFocus();
            inputLayoutName.setError("Please enter name");
        } else if (TextUtils.isEmpty(phoneNumber)) {
            inputLayoutNumber.setError("Please enter phone number");
            mEditTextPhoneNumber.requestFocus();
        } else if (!(phoneNumber.length() == 12)) {
            inputLayoutNumber.setError("Please enter valid phone number");
            mEditTextPhoneNumber.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onSuccess(Object response) {
        try {
            Utils.hideProgressDialog();
            SoapObject object = (SoapObject) response;
            if (object.hasProperty("Insert_Update_SMSOptIn_IDsResult")) {
                Object soapResult = object.getProperty("Insert_Update_SMSOptIn_IDsResult");
                if (soapResult.toString().toLowerCase().equals("success")) {
                    Preferences.add(Preferences.PrefType.SMS_OPT_IN_NAME, mEditTextName.getText().toString().trim(), getActivity());
                    Preferences.add(Preferences.PrefType.SMS_OPT_IN_NUMBER, mEditTextPhoneNumber.getText().toString().trim(), getActivity());
                    String pIds = "";
                    for (CommonModel obj : mList) {
                        if (obj.isChecked()) {
                            if (pIds.equals("")) {
                                pIds += obj.getId();
                            } else {
                                pIds += "," + obj.getId();
                            }
                        }
                    }
                    Preferences.add(Preferences.PrefType.SMS_OPT_IN_PIDs, pIds, getActivity());
                    Preferences.add(Preferences.PrefType.SMS_OTP_IS_VERIFICATION, false, getActivity());
                    Utils.showCustomToast(getActivity(),"Submitted successfully");
                    dismiss();
                } else {
                    mErrorView.setText("Something went wrong, Please try again later");
                    mErrorView.setVisibility(View.VISIBLE);
                }

            }

            // Clearing these stops onPause and onResume from removing or posting again a request
            // that has already finished.
            _handler = null;
            _runnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMessge) {
        try {
            // Shows the service's message in the dialog's error line instead of a toast, so the
            // user can correct the input and submit again.
            mErrorView.setText(errorMessge);
            mErrorView.setVisibility(View.VISIBLE);
            Utils.hideProgressDialog();
            _handler = null;
            _runnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRunable(Runnable runnable) {
        // Receives the runnable that carries out the update request, so onPause can remove it from
        // _handler.
        _runnable = runnable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both values are needed to remove the request; the flag tells onResume to post the same
        // runnable again.
        if (_handler != null && _runnable != null) {
            _handler.removeCallbacks(_runnable);
            isRequestPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRequestPaused) {
            isRequestPaused = false;
            _handler.post(_runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending request without setting the flag, because the fragment will not
        // resume.
        if (_handler != null && _runnable != null) {
            _handler.removeCallbacks(_runnable);
        }
    }

    private void hideboardboard() {
        try {
            // Uses the phone field's window token; failures such as a detached activity are
            // printed and ignored.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextPhoneNumber.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----- GENERATE OTP API-------*/

    private void generateOTP(String proId) {
        // Saves the entered data to preferences before the request and then reads the name and
        // number back from there, so the stored values are what gets sent. The email is empty and
        // "0" is passed as given.
        if (isFiledsValid()) {
            saveSMSOptInUserData();
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                Utils.showProgressDialog(getActivity(), "", "Loading...");
                String name = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NAME, getActivity());
                String phoneNumber = Preferences.getString(Preferences.PrefType.SMS_OPT_IN_NUMBER, getActivity()).replace("-", "");
                String emailAddress = "";
                SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
                soapServiceManager.oTPGenerate_Mobile(phoneNumber, name, emailAddress, Installation.id(getActivity()),
                        Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), getString(R.string.app_id), proId,
                        "0", "SMS Opt-in", new NetworkCallback<Object>() {
                            @Override
                            public void onSuccess(Object response) {
                                try {
                                    Utils.hideProgressDialog();
                                    SoapObject object = (SoapObject) response;
                                    if (object.hasProperty("OTPGenerate_MobileResult")) {
                                        Object soapResult = object.getProperty("OTPGenerate_MobileResult");
                                        // "error" in any letter case shows a message. Any other
                                        // value is stored as the OTP with its received time and
                                        // the verification flag set to true, then the dialog
                                        // closes and the OTP screen opens.
                                        if (soapResult.toString().toLowerCase().equals("error")) {
                                            mErrorView.setText("Something went wrong, Please try again later");
                                            mErrorView.setVisibility(View.VISIBLE);
                                        } else {
                                            Preferences.add(Preferences.PrefType.SMS_OTP, soapResult.toString(), getActivity());
                                            Preferences.add(Preferences.PrefType.SMS_OTP_RECEIVED_TIME, Utils.getCurrentDate(), getActivity());
                                            Preferences.add(Preferences.PrefType.SMS_OTP_IS_VERIFICATION, true, getActivity());
                                            Utils.showCustomToast(getActivity(), "You will receive OTP soon");
                                            dismiss();
                                            startActivity(new Intent(getActivity(), SMS_OTP_Activity.class));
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
                                    mErrorView.setText(errorMessge);
                                    mErrorView.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onRunable(Runnable runnable) {

                            }
                        });
            } else {
                // Unlike the update path, which shows a toast, the missing connection is reported
                // in the dialog's error line.
                mErrorView.setText("Please check your internet connection.");
                mErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the name and number as typed (number with dashes), the checked ids as "12,15", and
     * the full id:status string from getProfileIDs.
     */
    private void saveSMSOptInUserData() {
        Preferences.add(Preferences.PrefType.SMS_OPT_IN_NAME, mEditTextName.getText().toString().trim(), getActivity());
        Preferences.add(Preferences.PrefType.SMS_OPT_IN_NUMBER, mEditTextPhoneNumber.getText().toString().trim(), getActivity());
        String pIds = "";
        for (CommonModel obj : mList) {
            if (obj.isChecked()) {
                if (pIds.equals("")) {
                    pIds += obj.getId();
                } else {
                    pIds += "," + obj.getId();
                }
            }
        }
        Preferences.add(Preferences.PrefType.SMS_OPT_IN_PIDs, pIds, getActivity());
        Preferences.add(Preferences.PrefType.SMS_OPT_IN_PIDs_AND_STATUS, getProfileIDs(), getActivity());
    }

    private boolean isNumberChanged(String previousNum) {
        // Both sides have dashes stripped, so "555-123-4567" and "5551234567" count as the same
        // number.
        previousNum = previousNum.replace("-", "");
        String currentNum = mEditTextPhoneNumber.getText().toString().replace("-", "");
        return !previousNum.equals(currentNum);
    }

}
