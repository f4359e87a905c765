/*
 * Hosts a ContactUsFragment for a company passed in the extras, titles the screen, and runs the
 * location service only while the screen is in the foreground with fine-location permission.
 * Permission is requested at creation; onResume starts the service when it is granted and onPause
 * always stops it.
 */
package com.jalbevo.uspdhub;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.ContactUsFragment;
import com.jalbevo.uspdhub.location.LocationUtils;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTextViewTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		setHomeScreenSyn(false);
		findViewById(R.id.container_contactus).setBackgroundColor(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, this));
		findViewById(R.id.ll_contacus_back).setBackgroundColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, this));
		mTextViewTitle = (TextView) findViewById(R.id.textViewContactTipTitle);
		ImageView imageView_back = (ImageView) findViewById(R.id.imageviewContactusBack);
		mTextViewTitle.setOnClickListener(this);
		imageView_back.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// When savedInstanceState is set the fragment manager restores the fragment itself, so
		// adding it again here would stack a second copy.
		if (bundle != null && savedInstanceState == null) {
			Company businessModel = bundle.getParcelable(BundleUtils.KEY_COMPANY);
			// Source type "M" takes the title from the stored ContactTab name for the company's
			// PID; any other value uses the title extra, or "Back" when it is missing.
			if (bundle.getString(BundleUtils.KEY_TOOLS_SOURCETYPE, "").equals("M")) {
				mTextViewTitle.setText(Utils.getHtmlText(DatabaseQueryManager.getInstance(this).getTabName(businessModel.getPID(), "ContactTab")));
			} else {
				mTextViewTitle.setText(Utils.getHtmlText(bundle.getString(BundleUtils.KEY_TOOLS_TITLE, "Back")));
			}
			getSupportFragmentManager().beginTransaction().add(R.id.container_contactus, ContactUsFragment.getInstance(businessModel, bundle.getString(BundleUtils.KEY_TOOLS_TITLE), bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL),
					bundle.getString(BundleUtils.KEY_TOOLS_SOURCETYPE), true)).commit();
		}

		// Only asks when not already granted; the result is not handled here, but closing the
		// permission dialog resumes the activity, so onResume checks again and starts the service.
		if (!checkPermissions()) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PermissionRequest.LOCATION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkPermissions()) {
			LocationUtils.startLocationService(this);
		}
	}

	private boolean checkPermissions() {
		int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		return permissionState == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Called whether or not the service was started.
		LocationUtils.stopLocationService(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageviewContactusBack:
		// The back arrow and the title both close the screen.
		case R.id.textViewContactTipTitle:
			finish();
			break;

		default:
			break;
		}
	}
}
