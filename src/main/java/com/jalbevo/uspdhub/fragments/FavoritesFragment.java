/*
 * Shows the user's saved businesses as a list under a header that describes the selected one, and
 * lets the user open, add or remove entries. Loading starts in onCreate through the database
 * manager, whose onQueryCompleted callback orders the list with parent businesses first and picks
 * the business whose id matches the stored last-selected id. It then binds the header and list and
 * switches the hosting HomeActivity to that business's home screen. Two broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, add, remove or load single businesses and
 * trigger reloads after a sync. Removal goes through adapter delete mode, a confirm dialog, a SOAP
 * call and, on success, local deletion and reselection.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.activities.BarCodeScannerActivity;
import com.jalbevo.uspdhub.adapter.FavoritiesAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.CommonDialog;
import com.jalbevo.uspdhub.utils.CommonDialog.onCommonDialogClickListenr;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Fragment class - Favorites list
 */
public class FavoritesFragment extends ListFragment implements OnClickListener,DbQueryCallback<Object> {

	/**
	 * Log tag passed to every LogUtils call in this class.
	 */
	protected static final String TAG = "FavoritesFragment";

	private TextView tv_profile_name;
	private TextView tv_profile_address;
	private TextView tv_city;
	
	private TextView textViewEmergency;
	
	private Button button_remove_favorities;

	private FavoritiesAdapter favorities_adapter;
	private ImageView img_profile_logo;

	private Button btn_scan_fav;
	private Button btn_search_fav;
	private Button btn_cancel;
	private Button btn_remove;

	private LinearLayout ll_remove;
	/**
	 * Rows behind the adapter, with parent businesses first; cleared and refilled on each database
	 * fetch, and edited by addToListView and deleteFromCurrentList.
	 */
	private List<Company> list_companies;
	/**
	 * Businesses ticked for removal; filled by deleteSelectedItems, handed to the server call on
	 * confirm, and read again after success to fix the stored selection before it is cleared.
	 */
	private List<Company> list_delete = null;

	private BusinessAddedReceiver receiver;

	private DatabaseQueryManager database_query_manager = null;
	private TextView tv_searh_error;
	private ImageView img_profile_long_logo;

	/**
	 * Shown while the delete request runs; both deleteCallback paths dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Comma-joined ids sent in the delete request; the success callback reads the same value to
	 * remove those rows locally.
	 */
	private String str_profile_ids = "";
	private FavSyncCompleReceiver compleReceiver;
	/**
	 * Set when a sync broadcast arrives while paused, so that onResume runs the postponed fetch.
	 */
	private boolean isDataSynced;
	/**
	 * True between onPause and onResume; the sync receiver checks it to decide whether to fetch
	 * now or later.
	 */
	private boolean isFragmentPaused;
	/**
	 * Taken from the last sync broadcast and passed as the slide-menu flag of the next home switch
	 * after a fetch; reset only once a company has been switched to.
	 */
	private boolean isFromDataSync;
	private LinearLayout ll_rootView;
	private View mSearchView;
	/**
	 * Company now bound to the header; null after bindToViews(null); switchToHome reopens its home
	 * screen.
	 */
	private Company mCompany;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fetch result comes back through onQueryCompleted, which binds the header and the
		// list.
		super.onCreate(savedInstanceState);

		database_query_manager = DatabaseQueryManager
				.getInstance(getActivity());
		database_query_manager.fetchBusiness(Constants.FETCH_CATAGORY_BUSINESS, this);

		// Registered here and unregistered in onDestroy, so the receivers keep listening while the
		// fragment is paused.
		registerReciver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the XML root's layout params are not resolved against a
		// container.
		View rootView = inflater.inflate(R.layout.fragment_favorites, null);

		findViews(rootView);

		return rootView;
	}

	private void findViews(View rootView) {

		ll_rootView = (LinearLayout) rootView.findViewById(R.id.ll_fav_root);
		
		mSearchView = rootView.findViewById(R.id.relativelayou_searchView);
		// The search bar shows only when the sub-apps search preference is set.
		mSearchView.setVisibility(Preferences.isShowSubAppsSearchBar(getActivity())?View.VISIBLE:View.GONE);
		
		tv_profile_name = (TextView) rootView
				.findViewById(R.id.textView_ProfileName);
		tv_profile_address = (TextView) rootView
				.findViewById(R.id.textView_ProfileAddress);
		tv_city = (TextView) rootView.findViewById(R.id.textView_City);
		textViewEmergency = (TextView) rootView.findViewById(R.id.textView_emergency);
		button_remove_favorities = (Button) rootView
				.findViewById(R.id.button_RemoveFromFavorities);

		img_profile_logo = (ImageView) rootView
				.findViewById(R.id.imageView_profileLogo);

		img_profile_long_logo = (ImageView) rootView
				.findViewById(R.id.imageView_profileLogo_Long);

		// The framework's empty-view id; this text view shows both the no-favorites message and
		// query failure messages.
		tv_searh_error = (TextView) rootView.findViewById(android.R.id.empty);
		ll_remove = (LinearLayout) rootView.findViewById(R.id.ll_remove);

		btn_remove = (Button) rootView.findViewById(R.id.button_Remove);
		btn_cancel = (Button) rootView.findViewById(R.id.button_Cancel);

		btn_scan_fav = (Button) rootView
				.findViewById(R.id.button_scan_favorites);
		btn_search_fav = (Button) rootView
				.findViewById(R.id.button_search_favorites);

		button_remove_favorities.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_remove.setOnClickListener(this);
		btn_scan_fav.setOnClickListener(this);
		btn_search_fav.setOnClickListener(this);

		// Tapping the business header or the long logo goes through the same switchToHome logic.
		rootView.findViewById(R.id.business_header).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchToHome();				
			}
		});
		
		img_profile_long_logo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchToHome();				
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Handlers are chosen by comparing the clicked view with the stored button references.
		if (v == btn_search_fav) {

			Utils.setHomeScreenSyn(false,getActivity());
			switchFragment(
					SearchFragment.getInstance(true),
					Preferences.getString(PrefType.SEARCHTITLE, getActivity()),
					false);

		} else if (v == btn_scan_fav) {
			// The scan result comes back in onActivityResult under request code BARCODE.
			startActivityForResult(new Intent(getActivity(),
					BarCodeScannerActivity.class), Constants.IntentRequestCode.BARCODE);
			Utils.setHomeScreenSyn(false,getActivity());
		} else if (v == button_remove_favorities) {

			turnOnDeleteMode();

		} else if (v == btn_remove) {

			deleteSelectedItems();

		} else if (v == btn_cancel) {

			turnOffDeleteMode();

		}

	}

	/**
	 * Does nothing when detached or when the host is not a HomeActivity, since only that activity
	 * can swap content.
	 */
	private void switchFragment(Fragment fragment, String title, boolean isShowslideMenu) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof HomeActivity) {
			HomeActivity ca = (HomeActivity) getActivity();
			ca.switchContent(fragment, title, isShowslideMenu);
		}

	}
	
	/**
	 * Does nothing while the list is empty. When the host reports the search fragment is showing,
	 * it reopens home for the bound company and stores its id; otherwise the host's own
	 * switchToHome runs.
	 */
	private void switchToHome() {
		if (getActivity() == null )
			return;

		if (list_companies != null && !list_companies.isEmpty() &&   getActivity() instanceof HomeActivity) {
			HomeActivity ca = (HomeActivity) getActivity();
			if(ca.isSearchFragment()){
				if(mCompany!=null){
					switchFragment(HomeFragment.getInstance(mCompany), mCompany.getPName(), false);
					Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, mCompany.getPID(), getActivity());
				}
			}else{
				ca.switchToHome();
			}
			
		}

	}

	/**
	 * Transparent placeholder while loading, with memory and disk caching; a new options object is
	 * built on every call.
	 */
	private DisplayImageOptions configureOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

	}

	public void bindToViews(Company item) {

		// Any exception is printed and swallowed, so a failure partway leaves the header partly
		// updated.
		try {

			// Broadcasts the company, null included, before any view work, so listeners hear of
			// the change even if binding fails.
			notifyDataChanged(item);
			
			if (item != null) {
				
				mCompany=item;

				// A "true" short-logo flag gives the small logo plus text fields, each shown by
				// its own flag; otherwise only the long logo shows and the text header is hidden.
				if (item.getIsShortLogo().toLowerCase().equalsIgnoreCase("true")) {

					ImageLoader.getInstance().displayImage(
							item.getPLogo(), img_profile_logo,configureOptions());
					if (item.getIsPName().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
						tv_profile_name.setText(Utils.getHtmlText(item.getPName().trim()
								.replace("&amp;", "&")));
						tv_profile_name.setVisibility(View.VISIBLE);
					} else
						tv_profile_name.setVisibility(View.GONE);

					if (item.getIsAddress().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
						tv_profile_address.setText(Utils.getHtmlText(item.getAddress()
								.replace("&amp;", "&")));
						tv_profile_address.setVisibility(View.VISIBLE);
					} else
						tv_profile_address.setVisibility(View.GONE);

					// Example: city "Austin", state "TX" and zip "78701" with all flags true build
					// "Austin" then "Austin, " then "Austin, TX" then "Austin, TX 78701"; with an
					// empty state the comma is skipped, giving "Austin 78701".
					String str_city = "";
					if (item.getIsCity().toLowerCase(Locale.US).equalsIgnoreCase("true")) {
						str_city = str_city.concat(item.getCity().trim()
								.replace("&amp;", "&"));
						if (item.getIsState() != null
								&& item.getIsState().toLowerCase(Locale.US).equalsIgnoreCase(
										"true")
								&& item.getState().length() > 0)
							str_city = str_city.concat(", ");
					}
					if (item.getIsState() != null
							&& item.getIsState().toLowerCase(Locale.US).equalsIgnoreCase("true"))
						str_city = str_city.concat(item.getState().trim()
								.replace("&amp;", "&"));
					if (item.getIsZipCode() != null
							&& item.getIsZipCode().toLowerCase(Locale.US).equalsIgnoreCase(
									"true"))
						str_city = str_city.concat(" "
								+ item.getZipcode().trim().replace("&amp;", "&"));
					tv_city.setText(Utils.getHtmlText(str_city));

					// The text is cleared as well as hidden, so a previous business's number does
					// not linger.
					if (item.getIsEmergencyNumber() != null && item.getIsEmergencyNumber().equalsIgnoreCase("true")) {
					    textViewEmergency.setText(Utils.getHtmlText(item.getEmergencyNumber()));
						textViewEmergency.setVisibility(View.VISIBLE);
					} else {
					    textViewEmergency.setText("");
						textViewEmergency.setVisibility(View.GONE);
					}
					
					img_profile_long_logo.setVisibility(View.GONE);
					
					getView().findViewById(R.id.business_header).setVisibility(View.VISIBLE);

				} else {

					img_profile_long_logo.setVisibility(View.VISIBLE);
					
					ImageLoader.getInstance().displayImage(
							item.getPLogo(), img_profile_long_logo,configureOptions());
					
					getView().findViewById(R.id.business_header).setVisibility(View.GONE);
					
				}
				
				// This branch only shows the button; hiding it for a single business is done by
				// bindtoListView and hideLayoutRemove. Visibility 4 is View.INVISIBLE.
				if (getString(R.string.app_id).equalsIgnoreCase("54")) {
					button_remove_favorities.setVisibility(4);
				} else if (list_companies != null && list_companies.size() > 1) {
					button_remove_favorities.setVisibility(View.VISIBLE);
				}

			} else {
				
				// With no company, the text and small logo are cleared and the text header is
				// restored in place of the long logo, giving an empty header.
				tv_city.setText("");
				tv_profile_address.setText("");
				tv_profile_name.setText("");
				textViewEmergency.setText("");
				img_profile_logo.setImageResource(android.R.color.transparent);

				mCompany=null;
				getView().findViewById(R.id.business_header).setVisibility(View.VISIBLE);
				img_profile_long_logo.setVisibility(View.GONE);
			    
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void notifyDataChanged(Company companyDefult) {
		// The company goes out as a parcelable extra in a broadcast; getActivity must be non-null
		// here.
		Intent intent_new_fav = new Intent("custom.intent.action.defult");
		intent_new_fav.putExtra("com.jalbevo.uspdhub.default",
				companyDefult);

		getActivity().sendBroadcast(intent_new_fav);
	}

	@Override
	public void onQueryCompleted(int requestCode, Object object) {

		// Null results are ignored, and only the business-fetch request code is handled.
		if (object != null) {

			switch (requestCode) {

			case Constants.FETCH_CATAGORY_BUSINESS:

				try {

					if (object instanceof List<?>) {

						@SuppressWarnings("unchecked")
						List<Company> temp_companies = (List<Company>) object;

						// The existing list is cleared in place rather than replaced.
						if (list_companies != null) {
							list_companies.clear();
						} else
							list_companies = new ArrayList<Company>();

						if (!temp_companies.isEmpty()) {
							for (Company company : temp_companies) {

								// Parents are inserted at index 0, so several parents end up in
								// reverse order before the rest. Example: fetched A, P1, B, P2 (P
								// being parents) builds [A], [P1,A], [P1,A,B], then [P2,P1,A,B].
								if (company.getIsParent().equalsIgnoreCase(
										"True"))
									list_companies.add(0, company);
								else
									list_companies.add(company);
							}
						}

						// Shows the no-favorites message, hides the remove controls, clears the
						// header, and returns before any adapter binding or navigation.
						if (list_companies == null || list_companies.isEmpty()) {

							LogUtils.LOGE(TAG, "fav list empty");
							tv_searh_error
									.setText(R.string.BFavorites_NoFavorites);
							getListView().setEmptyView(tv_searh_error);
							ll_remove.setVisibility(View.GONE);
							button_remove_favorities.setVisibility(View.INVISIBLE);
							bindToViews(null);
							return;
						}
                        
						// Uses the stored last-selected id, falling back to the first row, which
						// is a parent when one exists.
						Company tempCompany = getLastSelectedBusiness(list_companies);
						
						bindToViews(tempCompany);

						// A value other than 0 keeps bindtoListView from starting another fetch,
						// which would call back into this method again.
						bindtoListView(1);
						
						if(tempCompany!=null){
							
							// The sync flag from FavSyncCompleReceiver decides the slide-menu
							// argument of this switch.
							switchFragment(HomeFragment.getInstance(tempCompany), tempCompany.getPName(), isFromDataSync);
							
							Preferences.add(
									PrefType.LAST_SELECTED_BUSINESS_PID,
									tempCompany.getPID(),getActivity());
							
							isFromDataSync = false;
							
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}
		}
	}

	@Override
	public void onQueryResultsFailed(int requestCode, String message) {

		// The failure message replaces the list through the empty view.
		tv_searh_error.setText(message);
		getListView().setEmptyView(tv_searh_error);

	}

	private void bindtoListView(int from) {

		// A new adapter is built over list_companies on every call.
		favorities_adapter = new FavoritiesAdapter(getActivity(),
				list_companies, database_query_manager);

		setListAdapter(favorities_adapter);

		// App ID 54 never shows the remove button
		if (list_companies.size() == 1) {
			// if only one business present do not show remove option.
			button_remove_favorities.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.fav_list_divider).setVisibility(View.INVISIBLE);
		} else {
			button_remove_favorities.setVisibility(getString(R.string.app_id)
					.equalsIgnoreCase("54") ? 4 : View.VISIBLE);
			getView().findViewById(R.id.fav_list_divider).setVisibility(getString(R.string.app_id)
					.equalsIgnoreCase("54") ? View.INVISIBLE : View.VISIBLE);
		}

		// 0 comes from addToListView: after a local insert the business is re-fetched from the
		// database, and onQueryCompleted then rebinds using 1.
		if(from==0){
			database_query_manager.fetchBusiness(Constants.FETCH_CATAGORY_BUSINESS,
					this);
		}
		
	}

	private void registerReciver() {
		// Action used for business add, delete and load-home broadcasts, handled by
		// BusinessAddedReceiver.
		IntentFilter ifilter_receiver = new IntentFilter(
				"custom.intent.action.fav.added");

		receiver = new BusinessAddedReceiver();
		// Both receivers are tied to the activity context, so onDestroy must unregister them on
		// that same activity.
		getActivity().registerReceiver(receiver, ifilter_receiver);

		IntentFilter fav_filter_receiver = new IntentFilter(
				ACTION_FAV_SYNC_COMPLETED_INTENT);

		compleReceiver = new FavSyncCompleReceiver();
		getActivity().registerReceiver(compleReceiver, fav_filter_receiver);
	}

	private void unRegisterReciever() {
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(compleReceiver);
	}

	public void addToListView(Company company) {

		if (list_companies == null)
			list_companies = new ArrayList<Company>();

		// Duplicates are matched by PID; even for a duplicate the list is rebound and re-fetched
		// below.
		if (!isBussinessExist(company)) {
			if (list_companies.size() > 0){
				// Index 1 keeps the first row, the parent when one exists, on top; an empty list
				// takes the business at 0.
				list_companies.add(1, company);
			}
			else
				list_companies.add(0, company);
		}

		bindtoListView(0);

		// The header is bound to the new business only when no last-selected id is stored.
		if (Preferences.getString(PrefType.LAST_SELECTED_BUSINESS_PID, getActivity())
				.toString().equalsIgnoreCase("")) {
			
			bindToViews(company);

		}

	}

	private boolean isBussinessExist(Company company) {
		boolean isExists = false;
		
		if (list_companies == null || list_companies.isEmpty())
			return isExists;
		
		if (list_companies != null && !list_companies.isEmpty()) {

			// The loop variable shadows the mCompany field, which this method leaves untouched;
			// PIDs are compared ignoring case.
			for (Company mCompany : list_companies) {
				if (mCompany.getPID().equalsIgnoreCase(company.getPID())) {
					isExists = true;
					break;
				}
			}
		}
		return isExists;
	}

	private void turnOnDeleteMode() {
		if (favorities_adapter != null) {
			// Setting the adapter again makes the list rebuild its rows in the new mode.
			favorities_adapter.setOnDeleteMode();
			setListAdapter(favorities_adapter);
		}

		// The remove button is swapped for the Remove/Cancel bar.
		visibleLayoutRemove();
	}

	private void visibleLayoutRemove() {
		button_remove_favorities.setVisibility(View.GONE);
		ll_remove.setVisibility(View.VISIBLE);
	}

	private void hideLayoutRemove() {

		ll_remove.setVisibility(View.GONE);

		// Example: with one business both the button and the divider become invisible; with two or
		// more they show unless app_id is 54.
		if (list_companies != null && list_companies.size() > 1) {

			// App ID 54 never shows the remove button
			if (getString(R.string.app_id).equalsIgnoreCase("54")) {
				button_remove_favorities.setVisibility(4);
				getView().findViewById(R.id.fav_list_divider).setVisibility(View.INVISIBLE);
			}else{
				button_remove_favorities.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.fav_list_divider).setVisibility(View.VISIBLE);
			}

		} else {
			button_remove_favorities.setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.fav_list_divider).setVisibility(View.INVISIBLE);
		}
	}

	private void turnOffDeleteMode() {
		if (favorities_adapter != null) {
			favorities_adapter.setOffDeleteMode();
			setListAdapter(favorities_adapter);
		}

		hideLayoutRemove();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes list_companies directly, as the adapter is built over that list.
		super.onListItemClick(l, v, position, id);

		if (list_companies != null) {

			Company tempcompany = list_companies.get(position);
			
			// Tapping the business BaseFragment currently holds goes through switchToHome instead
			// of building a new home fragment.
			if(BaseFragment.mCompany!=null && tempcompany.getPID().equalsIgnoreCase(BaseFragment.mCompany.getPID())){
				switchToHome();
			}else{
				switchFragment(HomeFragment.getInstance(tempcompany), list_companies
						.get(position).getPName(), false);
				
				// The id is stored so the next fetch or reselection restores this business.
				Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID,
						list_companies.get(position).getPID(),getActivity());
				
				bindToViews(tempcompany);
			}

		}
	}

	public void deleteSelectedItems() {
		try {
			if (favorities_adapter != null) {

				// Checked flags are read from the adapter's list; list_delete is rebuilt from them
				// on every press.
				List<Company> comapanies = favorities_adapter.getCompanies();
				if (comapanies != null && !comapanies.isEmpty()) {
					boolean atleastOneBusinessSelected = false;
					list_delete = new ArrayList<Company>();
					for (Company company : comapanies) {

						if (company.isChecked()){
							list_delete.add(company);
							atleastOneBusinessSelected = true;
						}
					}
					
					if (!atleastOneBusinessSelected) {
						
						// With nothing ticked, a prompt is built from three string resources and
						// no dialog opens.
						Utils.showDialog(getActivity(),
								getResources().getString(R.string.BFavorites_DeleteNoSelect1)+" "+getResources().getString(R.string.general_business_name).toLowerCase()+" "+getResources().getString(R.string.BFavorites_DeleteNoSelect2));
						
					} else {
						
						String alertMessage = getResources().getString(R.string.BFavorites_DeleteConfirm);
						alertMessage = Utils.getHtmlText(alertMessage);
						
						// The server call starts only from the dialog's positive button, using
						// list_delete as it stands then.
						CommonDialog commonDialog = CommonDialog.newInstance(
								"", alertMessage, "Remove", true);

						commonDialog.show(getActivity()
								.getSupportFragmentManager(), "Dialog");
						commonDialog
								.setOnCommonDialogClickListener(new onCommonDialogClickListenr() {

									@Override
									public void onPostiveButtonClick() {
										deleteServiceCall(list_delete);
									}
								});

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void deleteServiceCall(List<Company> deleteList) {

		// Offline, only the network error dialog shows and nothing is sent.
		if (NetworkConnection.isNetworkAvailable(getActivity())) {

			mProgressDialog = ProgressDialog.show(getActivity(), "Deleting",
					"Please wait...");

			str_profile_ids = "";
			if (deleteList != null && !deleteList.isEmpty()) {

				// Builds the id list: ids 12 and 34 give "12" on the first pass, then, as length 2
				// is over 1, "12,34".
				for (Company company : deleteList) {

					if (str_profile_ids.length() > 1)
						str_profile_ids = str_profile_ids + ","
								+ company.getPID();
					else
						str_profile_ids = company.getPID();

				}

				SoapServiceManager soapServiceManager = SoapServiceManager
						.getInstance(getActivity());
				// The request carries the stored device id, the joined ids, the app_id resource
				// and the installation id; the reply goes to deleteCallback.
				soapServiceManager.deleteBusinessDetails(Preferences.getString(
						PrefType.DEVICE_ID, getActivity()), str_profile_ids,
						getResources().getString(R.string.app_id), Installation
								.id(getActivity()), deleteCallback);

			}

		} else {

			Utils.showNetWorkErrorDialog(getActivity());
		}

	}

	NetworkCallback<Object> deleteCallback = new NetworkCallback<Object>() {

		@Override
		public void onSuccess(Object object) {

			try {
				LogUtils.LOGV(TAG, object.toString());

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				// Success is a DeleteAppDeviceDetailsResult property whose first value reads
				// "success" in any case; any other value shows a retry message.
				if (object != null) {
					SoapObject so = (SoapObject) object;
					if (so.hasProperty("DeleteAppDeviceDetailsResult")) {

						String str_data = so.getProperty(0)
								.toString();

						if (str_data.toLowerCase().equalsIgnoreCase("success")) {

							// Order matters: stored profile data and rows are removed first, so
							// updateLastStoredPrefValue picks a replacement from the rows that
							// remain, using list_delete before it is cleared.
							AppController appController = AppController
									.getInstance();
							appController
									.deleteAllProfileDetails(str_profile_ids);

							deleteFromCurrentList(str_profile_ids);
							updateLastStoredPrefValue(list_delete);

							str_profile_ids = "";
							if (list_delete != null)
								list_delete.clear();

						} else
							Utils.showDialog(getActivity(),
									"Unable to Delete, Please try again later.");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRunable(Runnable runnable) {

		}

		@Override
		public void onFailure(String errorMessge) {

			// Transport failure: the progress dialog is closed and the error text shown.
			LogUtils.LOGE(TAG, errorMessge);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			Utils.showDialog(getActivity(), errorMessge);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unRegisterReciever();

	}

	protected void deleteFromCurrentList(String profileIds) {

		try {

			// profileIds is one PID or a comma-joined list such as "12,34"; matches ignore case.
			String[] split = profileIds.split(",");
			Iterator<Company> iterator = list_companies.iterator();

			for (String pid : split) {
				while (iterator.hasNext()) {
					Company company = iterator.next();
					if (company.getPID().equalsIgnoreCase(pid)) {
						iterator.remove();
						break;
					}
				}
			}

			// When the last row is gone, the no-favorites message shows and the header is cleared.
			if (list_companies != null && list_companies.isEmpty()) {
				tv_searh_error.setText(R.string.BFavorites_NoFavorites);
				getListView().setEmptyView(tv_searh_error);
				bindToViews(null);
			}

			// Always leaves delete mode, which also recomputes the remove button and divider for
			// the new row count.
			turnOffDeleteMode();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method is used to check if the deleted pid is already stored in pref. if
	 * exists, clear it.
	 */
	private void updateLastStoredPrefValue(List<Company> deleteList) {

		try {

			// Acts only when the stored id is one of the deleted businesses; clearing it first
			// makes getLastSelectedBusiness fall back to the first remaining row, which is then
			// bound, opened with the slide-menu flag set, and stored. The loop returns after the
			// first match.
			String strLastSelectedPid = Preferences.getString(
					PrefType.LAST_SELECTED_BUSINESS_PID, getActivity());

			for (Company company : deleteList) {

				if (!strLastSelectedPid.equalsIgnoreCase("")
						&& company.PID.equalsIgnoreCase(strLastSelectedPid)) {
					Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, "",
							getActivity());
					Company tempCompany = getLastSelectedBusiness(list_companies);
					
					bindToViews(getLastSelectedBusiness(list_companies));

					LogUtils.LOGV(TAG, "Removed from pref");
					if(tempCompany!=null){
						switchFragment(HomeFragment.getInstance(tempCompany), tempCompany.getPName(), true);
						Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID, tempCompany.getPID(), getActivity());
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Method returns last selected business from list
	 */
	private Company getLastSelectedBusiness(List<Company> list){
		
		if(list == null || list.isEmpty())
			return list.get(0);
		
		// Example: stored id "34" with rows 12 and 34 returns the second row; an empty stored id
		// or no match returns the first row.
		String strLastSelectedPid = Preferences.getString(
						PrefType.LAST_SELECTED_BUSINESS_PID, getActivity());
		
		if (strLastSelectedPid.equalsIgnoreCase(""))
			return list.get(0);
		
		for (Company company : list) {
			if(company.getPID().equalsIgnoreCase(strLastSelectedPid))
				return company;
		}
		
		return list.get(0);
	}
	
	/**
	 * Extras pick one of three actions: the delete flag removes the business by PID;
	 * load_home_screen binds it, stores its id and re-fetches so onQueryCompleted switches home;
	 * otherwise its id is stored and it is added to the list.
	 */
	class BusinessAddedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				Company company = intent
						.getParcelableExtra("com.logictreeit.uspdhub.new.business");

				if (intent.getBooleanExtra(
						"delete_from_favorites", false)) {
					deleteFromCurrentList(company.getPID());
				}else if(intent.getBooleanExtra(
					"load_home_screen", false)){
					
					if(company!=null){
						bindToViews(company);
						Preferences.add(
								PrefType.LAST_SELECTED_BUSINESS_PID,
								company.getPID(),getActivity());
						
						database_query_manager.fetchBusiness(Constants.FETCH_CATAGORY_BUSINESS, FavoritesFragment.this);
						
					}
					
				}else{

					Preferences.add(PrefType.LAST_SELECTED_BUSINESS_PID,
							company.getPID(),getActivity());
					addToListView(company);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static final String ACTION_FAV_SYNC_COMPLETED_INTENT = "custom.intent.action.fav_sync_completed";

	class FavSyncCompleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			try {

				if (data != null && data.getExtras() != null) {
					// Bundle.getBoolean gives false when the key is absent.
					isFromDataSync = data.getExtras().getBoolean(
							"isFromDataSync");
					LogUtils.LOGV(TAG, "on recice " + isFragmentPaused);

				}

				// While paused the fetch is postponed to onResume; otherwise the list reloads at
				// once.
				if (isFragmentPaused) {
					isDataSynced = true;
				} else {
					database_query_manager.fetchBusiness(
							Constants.FETCH_CATAGORY_BUSINESS, FavoritesFragment.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Sync broadcasts that arrive from here on are postponed instead of fetched.
		isFragmentPaused = true;

	}

	@Override
	public void onResume() {
		super.onResume();

		isFragmentPaused = false;

		// Several syncs during one pause lead to a single fetch, and the flag is cleared so later
		// resumes skip it.
		if (isDataSynced) {
			database_query_manager.fetchBusiness(Constants.FETCH_CATAGORY_BUSINESS,
					this);
			isDataSynced = false;
		}

	}

	public static final String ACTION_SYNC_COMPLETED_INTENT = "cusoonetom.intent.action._sync_completed";

	
	public void notifyDataChangedTools() {
		// Redraws rows after outside changes; does nothing before the first adapter exists.
		if (favorities_adapter != null)
			favorities_adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on a successful barcode scan while attached; the scanned text is passed to the
		// host's getFavorities.
		if (requestCode == Constants.IntentRequestCode.BARCODE
				&& getActivity() != null && resultCode == getActivity().RESULT_OK) {

		    Activity activity = getActivity();
		    
		    if(activity instanceof HomeActivity) {
		        
		        HomeActivity hA = (HomeActivity) activity;
		        hA.getFavorities(data.getExtras().getString(
		                                BundleUtils.KEY_SCAN_RESULT), true);
		        
		    }

		}

	}
	
	
}
