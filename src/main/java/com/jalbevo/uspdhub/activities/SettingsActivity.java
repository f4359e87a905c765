package com.jalbevo.uspdhub.activities;

import android.os.Bundle;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.BaseActivity;
import com.jalbevo.uspdhub.fragments.SettingsFragmentForActivity;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

/**
 * Settings screen, opened from the home toolbar. It only hosts SettingsFragmentForActivity, which
 * draws its own action bar and finishes this activity from its back arrow.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because it holds container_settings, which the fragment is added
        // to.
        setContentView(R.layout.activity_settings);
        Preferences.isSlideDownValue(false, this);
        Utils.setHomeScreenSyn(false, this);
        // Added on a fresh start only; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_settings, new SettingsFragmentForActivity()).commit();
        }
    }
}
