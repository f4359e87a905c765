/*
 * Shows a company's About Us or Home HTML in the base fragment's web view. onCreate reads the
 * company, the title and the mode flag from the arguments. If the local database already holds
 * content for the company's PID, it reads that content through dbQueryCallback; otherwise it
 * requests the content from the SOAP service, passing device details. A successful network
 * response is displayed and inserted into the database, so later openings read from the cache.
 * Both paths end in setWebViewContent.
 */
package com.jalbevo.uspdhub.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.AboutUs;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Home;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;

public class AboutUsAndHomeFragment extends DeatailsBaseFragment {

	private static final String LOG_TAG = AboutUsAndHomeFragment.class
			.getSimpleName();

	
	public AboutUsAndHomeFragment() {

	}

	/**
	 * Packs every value into the arguments bundle, where onCreate reads it back. isAboutUs chooses
	 * About Us content when true and Home content when false.
	 */
	public static AboutUsAndHomeFragment getInstance(Company company,
			String title, String img_Url,boolean isAboutUs) {
		AboutUsAndHomeFragment fragment = new AboutUsAndHomeFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, title);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, img_Url);
		bundle.putBoolean("AboutUs", isAboutUs);
		
		
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * The default of true holds only when there are no arguments. If the bundle lacks the
	 * "AboutUs" key, Bundle.getBoolean returns false and Home is shown.
	 */
	private boolean isAboutUs=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any request is made, because every callback below inserts or reads through
		// this manager.
		databaseQueryManager=DatabaseQueryManager.getInstance(getActivity());
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
			str_title_img_url = bundle
					.getString(BundleUtils.KEY_TOOLS_IMG_URL);
			mCompany = (Company) bundle.getParcelable(BundleUtils.KEY_COMPANY);
			isAboutUs=bundle.getBoolean("AboutUs");
			
		}
		// Use the cached content if present, otherwise fetch it from the service
		if (mCompany!=null&&databaseQueryManager!=null) {
			// Each branch checks the cache for the same PID it later uses to fetch or insert,
			// keeping one row per company and kind.
			if (isAboutUs) {
				if(databaseQueryManager.isAboutUSExist(mCompany.getPID()))
				{
					databaseQueryManager.fetctAboutUs(Constants.FETCH_ABOUTUS, dbQueryCallback, mCompany.getPID());
				}else {
					SoapServiceManager soapServiceManager=SoapServiceManager.getInstance(getActivity());
					soapServiceManager.getAboutUsContent(mCompany.getPID(), getString(R.string.tablet_name),
							Preferences.getString(Preferences.PrefType.DEVICE_DENSITY, getActivity()), getString(R.string.device_type),
							Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), aboutUsCallback);
				}
			} else {
				if (databaseQueryManager.isHomeExist(mCompany.getPID())) {
					databaseQueryManager.fetctHome(Constants.FETCH_HOME, dbQueryCallback, mCompany.getPID());
					

				} else {
					SoapServiceManager soapServiceManager=SoapServiceManager.getInstance(getActivity());
					soapServiceManager.getHomeContent(mCompany.getPID(), getString(R.string.tablet_name),
							Preferences.getString(Preferences.PrefType.DEVICE_DENSITY, getActivity()), getString(R.string.device_type),
							Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), homeCallback);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is built, so findViews and the header setup are skipped.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.details_frgment, container,
				false);
		findViews(view);

		return view;
	}
	
	/**
	 * The base fragment's views must be bound before the back button and title can be hidden and
	 * the item title set.
	 */
	private void findViews(View view) {
		findViewInBaseFragment(view);
		hideBackButton();
		hideDetailsTitle();
		setDetailItemTitle(str_title, str_title_img_url, "");
	}
	

	private DatabaseQueryManager databaseQueryManager;
	/**
	 * Handles the About Us network response: it shows the HTML first, then caches it. The insert
	 * result returns to dbQueryCallback, whose switch has no insert case, so that result is
	 * ignored.
	 */
	NetworkCallback<Object> aboutUsCallback = new NetworkCallback<Object>() {
		@Override
		public void onSuccess(Object object) {
			if (object != null && object instanceof String) {
				String aboutus=(String) object;
				setWebViewContent(aboutus);
				AboutUs aboutUs=new AboutUs();
				// mCompany is non-null here, because the network request is sent only when
				// onCreate found a company.
				aboutUs.setProfileId(mCompany.getPID());
				aboutUs.setHtmlContent(aboutus);
				databaseQueryManager.insertAboutUs(Constants.INSERT_ABOUTUS, aboutUs, dbQueryCallback);
			}
		}

		// Failures are ignored, so the page stays empty.
		@Override
		public void onFailure(String errorMessge) {

		}
		@Override
		public void onRunable(Runnable runanbale) {

		}
	};
	/**
	 * Same flow as aboutUsCallback, except the row is queued for insertion before the HTML is
	 * shown.
	 */
	NetworkCallback<Object> homeCallback = new NetworkCallback<Object>() {
		@Override
		public void onSuccess(Object object) {
			if (object != null && object instanceof String) {
				String home=(String) object;
				Home mhome=new Home();
				mhome.setProfileId(mCompany.getPID());
				mhome.setHtmlContent(home);
				databaseQueryManager.insertHome(Constants.INSERT_HOME, mhome, dbQueryCallback);
				setWebViewContent(home);
			}
		}

		@Override
		public void onFailure(String errorMessge) {

		}
		@Override
		public void onRunable(Runnable runanbale) {

		}
	};
	/**
	 * Shared by the cache reads and the inserts. Only FETCH_ABOUTUS and FETCH_HOME results that
	 * are Strings update the page; any other code or type is ignored.
	 */
	DbQueryCallback<Object> dbQueryCallback=new DbQueryCallback<Object>(){

		@Override
		public void onQueryCompleted(int requestCode, Object object) {
			Log.v("onQueryCompleted", "onQueryCompleted");
			if (object != null) {
				switch (requestCode) {
				case Constants.FETCH_ABOUTUS:
					if(object instanceof String)
					{
						setWebViewContent((String) object);
					}
					break;
				case Constants.FETCH_HOME:
					if(object instanceof String)
					{
						LogUtils.LOGV("FETCH_HOME", (String) object);
						setWebViewContent((String)object);
					}
					break;
				}
			}

		}

		@Override
		public void onQueryResultsFailed(int requestCode, String errroMessage) {
			// A failed query only logs, so no content is shown and no network request is made as a
			// fallback.
			Log.v("onQueryResultsFailed", "message");

		}};
}
