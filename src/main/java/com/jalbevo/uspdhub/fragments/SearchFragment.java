/*
 * Lets the user find businesses by keyword through a SOAP search or by scanning a barcode, and add
 * a chosen result to the local favorites. A search runs from the dialog callback to
 * SearchFavorites, which first reads the parent PID from the local database and then calls
 * getSubAppsBySearch, whose callback_search fills the list. Clicking a row asks for confirmation,
 * then insertIntoServer registers the business remotely. On a "success" reply, parseInsertResponse
 * stores it locally and starts SchedulingService. When that service broadcasts completion,
 * DataSyncCompleted announces the new business. The fields mCompany, mProgressDialog, handler,
 * runnable and searchPending carry state between these asynchronous steps.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.activities.BarCodeScannerActivity;
import com.jalbevo.uspdhub.adapter.SearchAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.dialogfragments.SearchDialogFragment;
import com.jalbevo.uspdhub.dialogfragments.SearchHelpContentActivity;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.CommonDialog;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Fragment for searching businesses and adding them to favorites.
 */
public class SearchFragment extends ListFragment implements
		View.OnClickListener {

	protected static final String TAG = "SearchFragment";
	public static final String ACTION_DATASYNC_COMPLETED_INTENT = "com.logictreeit.search.fav.intent";
	private LinearLayout ll_root;
	private ProgressDialog mProgressDialog;
	public static final String ACTION__NEW_BUSINESS_INTENT = "custom.intent.action.fav.added";
	public static final String KEY_NEWLY_ADDED_BUSINESS = "com.logictreeit.uspdhub.new.business";

	/**
	 * Set when the user confirms adding a row; parseInsertResponse and DataSyncCompleted later
	 * read it, so it must be assigned before insertIntoServer is called.
	 */
	private Company mCompany;

	public static final String KEY_FAVAPP_DATASYNC = "fav_add_datasync";
	public static final String KEY_NEW_PID = "com.jalbevo.uspdhub.pid";
	private DatabaseQueryManager database_query_manager = null;
	private DataSyncCompleted dataSyncReceiver;
	// Favorites
	private Button buttonSearchFavorites, buttonScanFavorites;
	private TextView tv_searh_error;
	private Activity context;
	/**
	 * Handler returned by the search request, together with the runnable the request hands back
	 * through onRunable; onPause removes the runnable and onResume posts it again while
	 * searchPending is true.
	 */
	private Handler handler;
	private Runnable runnable;
	private boolean searchPending;

	/**
	 * Holds the list currently bound to the adapter, so a clicked position maps to the same
	 * Company; it is replaced only by a non-empty result.
	 */
	private List<Company> mCompaniesList;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	/**
	 * The flag is read in findViews, where true opens the search dialog as soon as the view is
	 * built.
	 */
	public static SearchFragment getInstance(boolean isShowAlert) {
		SearchFragment fragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(BundleUtils.KEY_SHOW_SEARCH_ALERT, isShowAlert);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database_query_manager = DatabaseQueryManager.getInstance(getActivity());

		FlurryUtils.createEvent("SEARCH_SCREEN");

		// The first-visit preference is cleared right after the help is shown, so the help opens
		// automatically only on the first creation.
		if (Preferences.getBoolean(Preferences.PrefType.HELP_SHOW_FIRAT_TIME_SEARCH,getActivity())) {
			showHelpContent();
			Preferences.add(Preferences.PrefType.HELP_SHOW_FIRAT_TIME_SEARCH,false, getActivity());
		}

	}

	/**
	 * The help content is keyed by its last publish date: a date not seen before is recorded, the
	 * "don't show" choice is reset and the help opens. For a known date, the help opens only if
	 * the user has not chosen "don't show".
	 */
	private void showHelpContent() {
		database_query_manager.fetchHelpContent(Constants.FETCH_HELP_CONTENT,
				new DbQueryCallback<Object>() {
					@Override
					public void onQueryResultsFailed(int requestCode,
							String error) {

					}

					@Override
					public void onQueryCompleted(int requestCode, Object result) {
						if (result != null && result instanceof HelpContent) {
							HelpContent helpObj = (HelpContent) result;
							if (!Preferences.getBoolean(helpObj.getLastPublishDate(),getActivity())) {
								Preferences.add(helpObj.getLastPublishDate(),true, getActivity());
								Preferences.add(Preferences.PrefType.HELP_CONTENT_DONT_SHOW_SEARCH,false, getActivity());
								Intent homeIntent = new Intent(getActivity(),
										SearchHelpContentActivity.class);
								homeIntent.putExtra("SearchHelp", "");
								startActivity(homeIntent);

							} else if (!Preferences.getBoolean(Preferences.PrefType.HELP_CONTENT_DONT_SHOW_SEARCH,getActivity())) {
								Intent homeIntent = new Intent(getActivity(),
										SearchHelpContentActivity.class);
								homeIntent.putExtra("SearchHelp", "");
								startActivity(homeIntent);
							}

						}
					}
				}, "SearchHelp");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_search, null);
		findViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		registerReciver();
		// Posts the stored search runnable again if a search was still pending when the fragment
		// was paused.
		if (searchPending && handler != null && runnable != null) {
			handler.post(runnable);
		}
	}

	/**
	 * Initializes the view references
	 * 
	 * @param rootView
	 */
	private void findViews(View rootView) {
		try {
			ll_root = (LinearLayout) rootView.findViewById(R.id.ll_search_root);
			ll_root.setBackgroundColor(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()));

			tv_searh_error = (TextView) rootView
					.findViewById(android.R.id.empty);

			// Favorites
			buttonSearchFavorites = (Button) rootView
					.findViewById(R.id.button_search_favorites);

			buttonScanFavorites = (Button) rootView
					.findViewById(R.id.button_scan_favorites);

			buttonSearchFavorites.setOnClickListener(this);

			buttonScanFavorites.setOnClickListener(this);

			Bundle bundle = getArguments();
			if (bundle != null
					&& bundle.getBoolean(BundleUtils.KEY_SHOW_SEARCH_ALERT,
							false)) {
				// Simulates a tap so that the fragment opens the search dialog at once when it was
				// created with the alert flag.
				buttonSearchFavorites.performClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hide Keyboard
	 * 
	 * @param v
	 */
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}


	/**
	 * Binds AppList to ListView
	 * 
	 * @param list
	 */
	protected void bindToListView(List<Company> list) {
		// A null result changes nothing; an empty one keeps the old list reference and shows the
		// no-result message in the empty view.
		if (list != null) {
			try {
				if (!list.isEmpty()) {
					mCompaniesList = list;
					setListAdapter(new SearchAdapter(context, list));
				} else {
					showErrorMessage(getString(R.string.BSearch_No_result));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Dismiss ProgressBar
	 */
	protected void dismisProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Show ProgressBar
	 */
	private void showProgressBar() {
		try {
			// Clears previous results so that only the progress dialog and a blank empty view show
			// while the new search runs.
			if (getListAdapter() != null) {
				SearchAdapter adapter = (SearchAdapter) getListAdapter();
				adapter.clear();
				adapter.notifyDataSetChanged();
			}

			showProgressDialog("Searching...");

			// Resets the text, icon and background left by showErrorMessage, so the empty view
			// shows nothing while loading.
			tv_searh_error.setText("");
			tv_searh_error.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tv_searh_error.setBackgroundResource(0);
			getListView().setEmptyView(tv_searh_error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display Error Message
	 * 
	 * @param errorMessge
	 */
	public void showErrorMessage(String errorMessge) {
		try {
			tv_searh_error.setText(errorMessge);
			tv_searh_error.setCompoundDrawablesWithIntrinsicBounds(
					android.R.drawable.ic_dialog_alert, 0, 0, 0);
			tv_searh_error.setBackgroundResource(android.R.drawable.toast_frame);
			getListView().setEmptyView(tv_searh_error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {

			if (mCompaniesList != null) {

				// A business already saved locally only shows the "already exists" message;
				// otherwise a confirmation dialog decides whether it is sent to the server.
				if (database_query_manager.isBusinessExists(mCompaniesList
						.get(position))) {
					Utils.showDialog(getActivity(), Preferences.getString(Preferences.PrefType.AgencyExistMsg, getActivity()));
				} else {
					CommonDialog commonDialog = CommonDialog.newInstance(
							"",
							getResources().getString(
									R.string.BFavorites_AddConfirm1)
									+ " "
									+ getResources().getString(
											R.string.general_business_name)
											.toLowerCase()
									+ " ".toLowerCase()
									+ getResources().getString(
											R.string.BFavorites_AddConfirm2),
							"Add", false);

					commonDialog
							.setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListenr() {

								@Override
								public void onPostiveButtonClick() {
									// mCompany is set before the request because the response
									// handler and the sync receiver have no other way to find the
									// chosen business.
									mCompany = mCompaniesList.get(position);
									insertIntoServer(mCompaniesList
											.get(position));
								}
							});
					commonDialog.show(getFragmentManager(), "Dialog");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Web service call to insert AppId and Device Id
	 */
	protected void insertIntoServer(Company mCompany) {
		// Without a network connection, a dialog is shown and no request is made.
		if (NetworkConnection.isNetworkAvailable(getActivity())) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					"Please wait, Loading");
			SoapServiceManager manager_soap = SoapServiceManager
					.getInstance(context);

			manager_soap.insertBusinessDetails(
					mCompany.getPID(),
					Preferences.getString(Preferences.PrefType.DEVICE_ID,
							getActivity()),
					getResources().getString(R.string.device_type),
					mCompany.getPName(),
					getResources().getString(R.string.app_id),
					Installation.id(getActivity()),
					Utils.getAppVersion(getActivity()), insertCallback);
		} else {
			Utils.showNetWorkErrorDialog(getActivity());
		}
	}

	/**
	 * Broadcasts the newly added business
	 */
	protected void notifyDataChanged(Company mCompany) {
		Intent intent_new_fav = new Intent(ACTION__NEW_BUSINESS_INTENT);
		intent_new_fav.putExtra(KEY_NEWLY_ADDED_BUSINESS, mCompany);
		getActivity().sendBroadcast(intent_new_fav);
	}

	/**
	 * 
	 * Parsing response received from webservice
	 * 
	 */
	protected void parseInsertResponse(Object result) {

		if (result != null) {
			try {
				SoapObject response = (SoapObject) result;
				// The reply counts only if it carries the insert result property; its first
				// property holds the status text, and any text other than "success" is shown to
				// the user as is.
				if (response.hasProperty("InsertAppDeviceDetailsResult")) {
					LogUtils.LOGV(TAG, response.getProperty(0).toString());

					if (!response.getProperty(0).toString().toLowerCase()
							.equalsIgnoreCase("success")) {
						Utils.showDialog(getActivity(), response.getProperty(0)
								.toString());
					} else {
						if (mCompany != null) {

							// After the server accepts the business, it is saved locally, the user
							// is told, the favorites data sync is started for its PID, and an
							// app-open count is reported without a callback.
							database_query_manager.insertBusiness(mCompany);
							Toast.makeText(
									getActivity(),
									getString(R.string.general_business_name)
											+ " added successfully to favorites list.",
									Toast.LENGTH_LONG).show();

							callFavAppDataSyncService(mCompany.getPID());

							SoapServiceManager manager = SoapServiceManager
									.getInstance(context);
							manager.insertAppOpenCount(
									mCompany.getPID(),
									getString(R.string.app_id),
									Installation.id(context),
									Preferences.getString(Preferences.PrefType.DEVICE_ID,
											context),
									getString(R.string.device_type), null);

						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback for inserting the business into the server
	 */
	NetworkCallback<Object> insertCallback = new NetworkCallback<Object>() {

		@Override
		public void onSuccess(Object result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The first-sync preference is set after parsing whatever the server replied.
			parseInsertResponse(result);

			// set first sync to true
			Preferences.add(Preferences.PrefType.IS_FIRST_SYNC_ROCKLINPD, true, getActivity());
		}

		@Override
		public void onRunable(Runnable runnable) {

		}

		@Override
		public void onFailure(String errorMessge) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			Utils.showDialog(getActivity(), errorMessge);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops a posted search runnable while paused; onResume posts it again if the search is
		// still pending.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		// The receiver stays registered from onResume until here, so completion broadcasts are
		// also received while the fragment is paused.
		unRegisterReciever();
	}

	/**
	 * Handles the completion broadcast from the data sync: it closes the "Fetching Data" dialog,
	 * broadcasts mCompany as the newly added business and asks HomeActivity to refresh its
	 * favorites tools.
	 */
	class DataSyncCompleted extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				notifyDataChanged(mCompany);

				Activity mActivity = getActivity();
				if (mActivity instanceof HomeActivity) {
					((HomeActivity) mActivity).updateToolsInFavScreen();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == buttonSearchFavorites) {
			SearchDialogFragment newFragment = new SearchDialogFragment();
			newFragment.show(getActivity().getSupportFragmentManager(),
					"SearchDialog");
			newFragment
					.setListener(new SearchDialogFragment.SearchClickListener() {

						@Override
						public void onSerach(String strSearch) {
							SearchFavorites(strSearch);

						}

					});
		} else if (v == buttonScanFavorites) {
			Intent intentBarcodeScan = new Intent(getActivity(),
					BarCodeScannerActivity.class);
			startActivityForResult(intentBarcodeScan, Constants.IntentRequestCode.BARCODE);

			Utils.setHomeScreenSyn(false, getActivity());
		}
	}

	private void registerReciver() {
		// onResume runs repeatedly; keep a single registered receiver
		if (dataSyncReceiver != null) {
			return;
		}

		// Intent filter for data sync completion
		IntentFilter ifilter_receiver = new IntentFilter(
				ACTION_DATASYNC_COMPLETED_INTENT);
		dataSyncReceiver = new DataSyncCompleted();
		getActivity().registerReceiver(dataSyncReceiver, ifilter_receiver);
	}

	private void unRegisterReciever() {
		// The field is cleared so that registerReciver can register a new receiver later.
		if (dataSyncReceiver != null) {
			getActivity().unregisterReceiver(dataSyncReceiver);
			dataSyncReceiver = null;
		}

	}


	protected void callFavAppDataSyncService(String mNewPid) {
		// This dialog stays open until DataSyncCompleted dismisses it when the sync service
		// broadcasts completion.
		showProgressDialog("Fetching Data, Please wait...");
		Intent iLoactionService = new Intent(getActivity(),
				SchedulingService.class);
		iLoactionService.putExtra(KEY_FAVAPP_DATASYNC, true);
		iLoactionService.putExtra(KEY_NEW_PID, mNewPid);
		getActivity().startService(iLoactionService);
	}


	private void showProgressDialog(String msg) {
		// Creates a new non-cancelable dialog only when none is showing, so repeated calls keep
		// the one already on screen.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(getActivity(), null, msg);
			mProgressDialog.setCancelable(false);
		}
	}

	public void SearchFavorites(final String searchText) {

		// Check if network is connected
		if (NetworkConnection.isNetworkAvailable(getActivity()) == true) {
			// The parent PID from the local database is a required parameter of the search, so the
			// remote query starts only once that lookup completes.
			database_query_manager.getParentPid(Constants.FETCH_PARENT_PID,
					new DbQueryCallback<Object>() {

						@Override
						public void onQueryResultsFailed(int requestCode,
								String error) {
							Utils.showDialog(getActivity(),
									"Unable to get Parent profile data.");
						}

						@Override
						public void onQueryCompleted(int requestCode,
								Object result) {
							// For example, "A&B" is sent as "A&amp;B".
							if (requestCode == Constants.FETCH_PARENT_PID) {
								// The escaping of "&" as "&amp;" is undone by the adapter when it
								// displays names.
								String strsearchText = searchText.replaceAll(
										"&", "&amp;");
								showProgressBar();
								SoapServiceManager manager = SoapServiceManager
										.getInstance(context);
								// Marks the search as pending and drops any runnable from an
								// earlier search, so onResume cannot post a stale one; onRunable
								// supplies the new runnable.
								searchPending = true;
								runnable = null;
								handler = manager.getSubAppsBySearch(
										strsearchText,
										(String) result,
										getString(R.string.pvcode),
										Preferences.getString(Preferences.PrefType.DEVICE_DENSITY,
												context),
										getString(R.string.device_type),
										Preferences.getDeviceID(context),
										Installation.id(context),
										getString(R.string.app_id),
										callback_search);

								// Flurry logs
								FlurryUtils
										.createEventWithOutSession(
												"SEARCH_KEYWORDS", searchText);

							}

						}
					});
		} else {
			showErrorMessage(getResources().getString(
					R.string.no_network_connection));
		}
	}

	/**
	 * Callback for the search web service results
	 */

	NetworkCallback<Object> callback_search = new NetworkCallback<Object>() {

		@Override
		public void onSuccess(Object result) {

			// Both outcomes clear the pending flag, so a later onResume does not post the request
			// again.
			searchPending = false;
			try {
				// Company.collectionXML also fills the static Company.sBulletinCategories, which
				// are saved to the database below when that list is not empty.
				List<Company> collection = Company.collectionXML(result,
						getActivity(), false);
				bindToListView(collection);
				dismisProgressBar();

				if (Company.sBulletinCategories != null
						&& !Company.sBulletinCategories.isEmpty()) {

					database_query_manager.insertBulletinCategory(
							Constants.INSERT_BULLETINS_CATEGORY,
							Company.sBulletinCategories, callback_cat);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRunable(Runnable runnable) {
			// Keeps the runnable the service manager hands back, so that onPause and onResume can
			// remove it and post it again.
			SearchFragment.this.runnable = runnable;
		}

		@Override
		public void onFailure(String errorMessge) {
			searchPending = false;
			try {

				dismisProgressBar();
				showErrorMessage(errorMessge);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callback for the bulletin category insert; both outcomes are ignored.
	 */
	DbQueryCallback<Object> callback_cat = new DbQueryCallback<Object>() {
		@Override
		public void onQueryResultsFailed(int requestCode, String error) {

		}

		@Override
		public void onQueryCompleted(int requestCode, Object result) {

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful barcode scan is handled; the scanned text is passed to HomeActivity
		// together with true.
		if (requestCode == Constants.IntentRequestCode.BARCODE
				&& Activity.RESULT_OK == resultCode) {
			if (getActivity() instanceof HomeActivity) {
				HomeActivity activity = (HomeActivity) getActivity();

				// Update db. boolean is set to true.
				activity.getFavorities(
						data.getExtras().getString(
								BundleUtils.KEY_SCAN_RESULT), true);

			}

		}
	}

	/**
	 * Picasso target that wraps a loaded bitmap in a drawable only while the fragment is attached
	 * to an activity.
	 */
	Target targetsearcgBg = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Drawable draw;
			if (getActivity() != null) {
				draw = new BitmapDrawable(getActivity().getResources(), bitmap);
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

		}
	};

}
