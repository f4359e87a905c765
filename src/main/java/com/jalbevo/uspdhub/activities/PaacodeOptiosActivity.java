package com.jalbevo.uspdhub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.BaseActivity;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

/**
 * Passcode options for the private call add-ons: turn the passcode on or off, and change it.
 * Turning it on sets a new passcode (PasscodeSetUpActivity) or, when one is stored, verifies it
 * (PasscodeActivity status 1); turning it off verifies it (status 2). Those screens only store
 * the result and finish, so the switch is re-read from Preferences on every resume.
 */
public class PaacodeOptiosActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox checkBoxPasscode;
    private TextView textViewChangePasscode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_options);
        Utils.setHomeScreenSyn(false, this);

        findViewById(R.id.header).setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this));
        findViewById(R.id.ll_actionbar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.textView_Actionbar_Title)).setText(R.string.passcode_options_title);

        checkBoxPasscode = (CheckBox) findViewById(R.id.checkBoxPasscode);
        textViewChangePasscode = (TextView) findViewById(R.id.textViewChangePasscode);
        checkBoxPasscode.setOnClickListener(this);
        textViewChangePasscode.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the box shows what the passcode screens stored, including when
        // the user backed out of them.
        boolean isOn = Preferences.getBoolean(Preferences.PrefType.IS_PASSCODE_ON_OFF, this);
        checkBoxPasscode.setChecked(isOn);
        // Changing the passcode is offered only while it is on.
        textViewChangePasscode.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_actionbar_back) {
            finish();
        } else if (v == checkBoxPasscode) {
            // The click has already flipped the box; it shows the wanted state until onResume
            // shows what was stored.
            if (!checkBoxPasscode.isChecked()) {
                // Turning the passcode off first verifies the current one (status 2).
                startPasscode(2);
            } else if (Preferences.getString(Preferences.PrefType.PASSCODE, this).equals("")) {
                startActivity(new Intent(this, PasscodeSetUpActivity.class));
            } else {
                startPasscode(1);
            }
        } else if (v == textViewChangePasscode) {
            startActivity(new Intent(this, PasscodeSetUpActivity.class));
        }
    }

    private void startPasscode(int status) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra(BundleUtils.KEY_PASSCODE_STATUS, status);
        startActivity(intent);
    }
}
