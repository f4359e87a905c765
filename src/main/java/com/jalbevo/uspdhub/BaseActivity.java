/*
 * Base activity that applies an optional theme and colours the status bar a darker shade of the
 * stored title bar colour, with helpers for toolbar colour, logging and the home-sync flag.
 */
package com.jalbevo.uspdhub;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class BaseActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before subclasses call setContentView, so the theme applies to their layouts.
		setTheme();
		// setStatusBarColor exists only from API 21, and the draws-system-bar flag is needed for
		// the colour to show.
		if (Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(Utils.darker(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this)));
		}
	}

	
	public void setHomeScreenSyn(boolean isSync) {
		Preferences.add(Preferences.PrefType.IS_SYNC_IN_HOME, isSync, this);
	}
	
	public void showLog(String message) {
		LogUtils.LOGV("BaseActivity", message);
	}

	public void setToolbarColor(Toolbar mToolbar) {
		try {
			mToolbar.setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setTheme() {
		if (getString(R.string.pvcode).equals("4")) {
			setTheme(R.style.TwoVieTheme);
		}
	}
}
