/*
 * Builds a dialog that shows the stored profile at once and, when a network is available, asks the
 * SOAP service for it again. The service's reply is XML text, read with a pull parser in
 * profileCallback. The attributes of each AppMyProfile element are written to the preferences, and
 * showProfile then reads the preferences again into the three views. The views are set in
 * onCreateDialog before the first showProfile call, and both showProfile and the callback depend
 * on them.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Shows the user's "My Profile" (name, email, phone) that the forms are pre-filled from. The
 * stored values show at once; when online the profile is fetched again from the server and the
 * stored values and the screen are refreshed.
 */
public class MyProfileDialogFragment extends DialogFragment {

    /**
     * Set once in onCreateDialog; showProfile writes into all three, so it must not run before
     * they are found.
     */
    private TextView mTextViewName, mTextViewEmail, mTextViewPhone;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_my_profile, null);
        mTextViewName = (TextView) view.findViewById(R.id.textViewMyProfileName);
        mTextViewEmail = (TextView) view.findViewById(R.id.textViewMyProfileEmail);
        mTextViewPhone = (TextView) view.findViewById(R.id.textViewMyProfilePhone);
        // Stored values appear straight away, whether or not a network reply ever arrives.
        showProfile();

        // Offline, only the stored values are shown and no message is given.
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            // The reply is handled by profileCallback.
            SoapServiceManager.getInstance(getActivity()).getApp_MyProfileDetails(Installation.id(getActivity()),
                    getString(R.string.device_type), getString(R.string.app_id),
                    Preferences.getString(PrefType.DEVICE_ID, getActivity()), profileCallback);
        }

        // A null listener on the positive button means OK only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.my_profile_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Same normalisation as the forms that read these values: the name is capitalised and
     * "(555) 123-4567" becomes "555-123-4567".
     */
    private void showProfile() {
        String name = Preferences.getString(PrefType.MYPROFILE_NAME, getActivity());
        // Names of one character or empty names are left as they are; "anna" becomes "Anna".
        if (name.length() > 1) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        // Every remaining space becomes a dash, so "555 123 4567" also ends up as "555-123-4567".
        String phone = Preferences.getString(PrefType.MYPROFILE_PHONENUMBER, getActivity())
                .replace("(", "").replace(")", "").replace(" ", "-");
        mTextViewName.setText(name);
        mTextViewEmail.setText(Preferences.getString(PrefType.MYPROFILE_EMAIL, getActivity()));
        mTextViewPhone.setText(phone);
    }

    /**
     * Reads the AppMyProfile element the way the introduction screen does and stores its Name,
     * EmailID and PhoneNumber attributes.
     */
    private final NetworkCallback<Object> profileCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object response) {
            // The reply can come after the dialog has closed; with no activity there is no context
            // for the preferences, so nothing is stored.
            if (getActivity() == null) {
                return;
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                // The reply is cast to String; any other type throws, the catch below takes it,
                // and nothing is stored.
                parser.setInput(new StringReader((String) response));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Each AppMyProfile element overwrites all three values, so with several
                    // elements the last one wins.
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("AppMyProfile")) {
                        Preferences.add(PrefType.MYPROFILE_NAME, parser.getAttributeValue(null, "Name"), getActivity());
                        Preferences.add(PrefType.MYPROFILE_EMAIL, parser.getAttributeValue(null, "EmailID"), getActivity());
                        Preferences.add(PrefType.MYPROFILE_PHONENUMBER, parser.getAttributeValue(null, "PhoneNumber"), getActivity());
                    }
                    eventType = parser.next();
                }
                // Redisplays from the preferences so the new values get the same name and phone
                // normalisation.
                showProfile();
            } catch (Exception e) {
                // A parse error leaves any values already stored, but the screen is not refreshed.
                e.printStackTrace();
            }
        }

        // On failure the stored values simply stay on screen.
        @Override
        public void onFailure(String error) {

        }

        @Override
        public void onRunable(Runnable runable) {

        }
    };
}
