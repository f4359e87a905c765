/*
 * Shows a company's web links in a list that can be narrowed by a category spinner and by typed
 * search text, and opens a tapped link with an ACTION_VIEW intent. On creation it reads the
 * company and tool details from its arguments, loads cached categories and links from the local
 * database when they exist, and otherwise asks the SOAP service for them. Successful service
 * results are written to the database through dbQueryCallback, and each insert completion starts a
 * fetch whose result rebinds the list or rebuilds the spinner, so new network data reaches the
 * screen by way of the database. A pending network Runnable handed back through onRunable is
 * removed on pause and posted again on resume.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.adapter.WebLinksAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.WebLinks;
import com.jalbevo.uspdhub.models.WebLinksCategory;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebLinksFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static final String LOG_TAG = WebLinksFragment.class.getSimpleName();
	
	/**
	 * Adapter currently bound to the list view; search filtering and item clicks both go through
	 * it, and it is replaced on every rebind.
	 */
	private WebLinksAdapter mWebLinksAdapter;
	/**
	 * Full link list from the last database fetch; category filtering always starts from this
	 * list, not from the adapter's contents.
	 */
	private List<WebLinks> list_WebLinks;
	private ArrayAdapter<String> catAdapter;
	private List<String> strCatList;
	/**
	 * Categories with a synthetic "All" entry at index 0, so a spinner position is also an index
	 * into this list.
	 */
	private List<WebLinksCategory> catList;
	/**
	 * Pending request Runnable reported by the network layer; cleared when the request succeeds or
	 * fails, so there is nothing to re-post afterwards.
	 */
	private Runnable runnable;
	/**
	 * Set only when onPause actually removed a pending Runnable; tells onResume to post it again.
	 */
	private boolean isRequestPaused;
	/**
	 * Handler returned by getWebLinks; used to cancel and re-post the pending Runnable.
	 */
	private Handler networkCallhandler;
	private Spinner spinnerCategory;
	/* Flag to check the call when itemselected is call in spinner in very first time*/
	boolean isSpinnerFirstTime=false;

	/**
	 * Packs the company and tool details into the arguments bundle that onCreate reads back.
	 */
	public static WebLinksFragment getInstance(Company mCompany,
			String str_title, String str_title_img_url, String emptyMsg,
			String toolId) {
		WebLinksFragment fragment = new WebLinksFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
		bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
		bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, toolId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress bar stays up until a network or database callback hides it.
		showProgreesBar();
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
			str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
			mCompany = (Company) bundle.getParcelable(BundleUtils.KEY_COMPANY);
			emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
			toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
		}
		
		if (database_query_manager == null && getActivity() != null) {
			database_query_manager = DatabaseQueryManager.getInstance(getActivity());
		}

		if (mCompany != null && database_query_manager !=null)
		{
			// Categories are requested before links; both loads are asynchronous and finish in
			// dbQueryCallback.
			if(database_query_manager.isWebLinksCategoryExist(mCompany.getPID()))
			{
				fetchWebLinksCategory();			
			}
			
			// With cached links the list comes from the database; otherwise this is a first sync
			// from the network, not a pull-to-refresh.
			if (database_query_manager.isWebLinks(mCompany.getPID())) {
				fetchWebLinks();
			} else {
				isFirstSync = true;
				webLinksServiceCall(false);
			}
		}
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a container no view is inflated.
		if (container == null) {  
			return null;
		} 
		View rootView = inflater.inflate(R.layout.fragment_weblinks, container, false);
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		findViewInBaseFragment(rootView);
		setSearchView();
		setHederTitle(str_title, str_title_img_url);
		spinnerCategory=(Spinner)rootView.findViewById(R.id.spinnerCategory);
		spinnerCategory.setVisibility(View.VISIBLE);
		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mWebLinksAdapter != null) {	
					// Search text is lower-cased with the default locale, kept in searchText and
					// applied to whichever adapter is bound, which may already be a category
					// subset.
					String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
					searchText = text;
					mWebLinksAdapter.filter(text);
				}
			}
		});
		listview.setOnItemClickListener(WebLinksFragment.this);
		spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				/*If For calling the selected category in very first time*/
			    if(WebLinksFragment.this.isSpinnerFirstTime)
				bindSelectdCategoryToListView();
			    isSpinnerFirstTime=true;
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});



	}

	/**
	 * Maps the spinner position to catList; "All" binds the whole list, any other category keeps
	 * links whose category ID matches case-insensitively. Example: catList [All, News(id 5),
	 * Forms(id 7)] with position 2 keeps only links whose category ID is "7". Exceptions are
	 * caught and printed.
	 */
	protected void bindSelectdCategoryToListView() {
		try 
		{
			int pos=spinnerCategory.getSelectedItemPosition();
			WebLinksCategory catName=null;
			// A position beyond catList, or a null catList, leaves catName null and nothing is
			// rebound.
			if(catList!=null && pos<catList.size()){
				catName = catList.get(pos);

			}
			
			if(catName!=null)
			{
				LogUtils.LOGV(LOG_TAG, "cat name"+catName.getmWeblinksCatName());
				LogUtils.LOGV(LOG_TAG, "cat id"+catName.getmWeblinksCatID());
				if(catName.getmWeblinksCatName().equalsIgnoreCase("All"))
				{
					mWebLinksAdapter = new WebLinksAdapter(getActivity(), list_WebLinks,catList);
					listview.setAdapter(mWebLinksAdapter);
				}
				else 
				{	
					ArrayList<WebLinks> tempList = new ArrayList<WebLinks>();
					for(int i=0; i<list_WebLinks.size(); i++)
					{
						WebLinks b = list_WebLinks.get(i);
						if(b.getmCategoryID().equalsIgnoreCase(catName.getmWeblinksCatID()))
						tempList.add(b);
					}
					// The "No match found" dialog appears only when the full list is empty; a
					// non-empty full list with no links in the chosen category binds an empty
					// adapter without a dialog.
					if(list_WebLinks != null && list_WebLinks.size()>0){
						mWebLinksAdapter = new WebLinksAdapter(getActivity(), tempList,catList);
						listview.setAdapter(mWebLinksAdapter);
					}else{
						mWebLinksAdapter = new WebLinksAdapter(getActivity(), tempList,catList);
						listview.setAdapter(mWebLinksAdapter);
						Utils.showDialog(getActivity(),"No match found in this category.");				
					}
					
				}
				
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the new-item count for this company and tool, stops the refresh indicator, then binds
	 * the full list or shows the empty message.
	 */
	protected void bindToListView() {
		try {
			clearCount(mCompany.getPID(), toolId);
			mSwipeRefreshLayout.setRefreshing(false);
			if (list_WebLinks != null && !list_WebLinks.isEmpty()) {
				mWebLinksAdapter = new WebLinksAdapter(getActivity(), list_WebLinks,catList);
				listview.setAdapter(mWebLinksAdapter);
			} else {
				Utils.showDialog(getActivity(), emptyMsg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSwipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
						// Pull-to-refresh repeats the service call flagged as a refresh.
						webLinksServiceCall(true);
					}
				}
				);

		// The no-network toast shows only when offline and isEventsExits reports nothing for this
		// company.
		if (!NetworkConnection.isNetworkAvailable(getActivity()) && !database_query_manager.isEventsExits(mCompany.getPID())) {
			Utils.showAimatedToast(getString(R.string.no_network_connection), R.id.mLyout,getActivity());
		}
	}

	/**
	 * Sends the per-company, per-tool last sync time and first-sync flag from Preferences so the
	 * service can answer relative to the last sync; the returned handler is kept for pause and
	 * resume.
	 */
	private void webLinksServiceCall(boolean isPullTorefersh) {
		if (NetworkConnection.isNetworkAvailable(getActivity())) {
			this.isPullToReferesh = isPullTorefersh;
			SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
			if(mCompany!=null){
				networkCallhandler = soapServiceManager.getWebLinks(
						mCompany.getPID(), // p_id
						Preferences.getProfileLastSyncTime(mCompany.getPID(),
								toolId, getActivity()),
								Preferences.getIsFirstSyncProfile(mCompany.getPID(),
										toolId, getActivity()),
										getString(R.string.device_type),
										Preferences.getString(Preferences.PrefType.DEVICE_ID,
												getActivity()), Installation.id(getActivity()),
												getString(R.string.app_id), webLinksNetworkCallback);
			}
		} else {
			// Offline, the progress bar and refresh indicator are stopped here since no callback
			// will arrive.
			hideProgressBar();
			Utils.showCustomToast(getActivity(),
					getString(R.string.no_network_connection));
			if(mSwipeRefreshLayout!=null)
			   mSwipeRefreshLayout.setRefreshing(false);
		}
	}


	/**
	 * Parses the response; a non-empty list is inserted and, when the static
	 * WebLinks.categories_list is non-empty, categories too, and the inserts' completions drive
	 * the reload. An empty parse keeps existing links with a "no updates" toast, or shows the
	 * empty message and hides the spinner when none are loaded.
	 */
	NetworkCallback<Object> webLinksNetworkCallback = new NetworkCallback<Object>() {
		@Override
		public void onSuccess(Object object) {
			WebLinksFragment.this.runnable = null;
			try 
			{	
				mSwipeRefreshLayout.setRefreshing(false);
				if (object != null) {
					List<WebLinks> webLinks_list = WebLinks.collection(object, mCompany.getPID(), toolId, getActivity());
					if (webLinks_list != null && !webLinks_list.isEmpty()) {
						isFirstSync = false;
						database_query_manager.insertOrReplaceWebLinks(Constants.INSERT_WEBLINKS, webLinks_list, dbQueryCallback,getActivity());
						if(WebLinks.categories_list != null && !WebLinks.categories_list.isEmpty())
							database_query_manager.insertOrReplaceWebLinksCategory(Constants.INSERT_WEBLINKS_CATEGORY, WebLinks.categories_list, dbQueryCallback);
						else
							spinnerCategory.setVisibility(View.VISIBLE);

					} else {
						if (list_WebLinks != null && !list_WebLinks.isEmpty())
						{
							Utils.showCustomToast(getActivity(),getString(R.string.no_updates_found));
							spinnerCategory.setVisibility(View.VISIBLE);
						}							
						else
						{
							Utils.showDialog(getActivity(), emptyMsg);
							spinnerCategory.setVisibility(View.GONE);
						}
									
						hideProgressBar();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRunable(Runnable runnable) {
			// Stored so onPause can remove it from networkCallhandler.
			WebLinksFragment.this.runnable = runnable;
		}

		@Override
		public void onFailure(String errorMessge) {
			WebLinksFragment.this.runnable = null;
			try 
			{								
				Utils.showAimatedToast(errorMessge, R.id.mLyout,getActivity()); 
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	/**
	 * Routes database results by request code: each insert completion starts the matching fetch,
	 * and each fetch completion updates the list or the spinner.
	 */
	DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {

		@Override
		public void onQueryResultsFailed(int requestCode, String err_msg) {	
			mSwipeRefreshLayout.setRefreshing(false);
			hideProgressBar();
		}

		@Override
		public void onQueryCompleted(int requestCode, Object result) {
			try {
				hideProgressBar();
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
				if (result != null) {
					switch (requestCode) {
					case Constants.INSERT_WEBLINKS:
						// After links are inserted, the new-content toast shows and the list is
						// reloaded from the database.
						showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
						fetchWebLinks();
						break;
					case Constants.INSERT_WEBLINKS_CATEGORY:
						fetchWebLinksCategory();
						break;
					case Constants.FETCH_WEBLINKS:
						if (result instanceof List <?>) {
							List<WebLinks> webLinks_list = (List<WebLinks>) result;
							if (webLinks_list != null && !webLinks_list.isEmpty()) {
								// The existing list object is cleared and refilled rather than
								// replaced.
								if (list_WebLinks != null)
									list_WebLinks.clear();
								else
									list_WebLinks = new ArrayList<WebLinks>();

								list_WebLinks.addAll(webLinks_list);
							} else {
								// An empty fetch clears the list and refreshes the old adapter;
								// bindToListView then shows the empty message.
								if (list_WebLinks != null)
									list_WebLinks.clear();
								if (mWebLinksAdapter != null)
									mWebLinksAdapter.notifyDataSetChanged();
							}
							
							bindToListView();
						} else {
							mSwipeRefreshLayout.setRefreshing(false);
						}
						break;
					case Constants.FETCH_WEBLINKS_CATEGORY:
						LogUtils.LOGE(LOG_TAG, "FETCH_WEBLINKS_CATEGORY");
								
						if (result instanceof List <?>) {
							// The fetched list itself is modified: "All" is inserted at index 0,
							// so database rows [News, Forms] become spinner items [All, News,
							// Forms].
							catList = (List<WebLinksCategory>) result;							
							if(catList!=null && !catList.isEmpty()) {
								WebLinksCategory obj = new WebLinksCategory();
								obj.setmWeblinksCatID("All");
								obj.setmWeblinksCatName("All");
								catList.add(0, obj);
								strCatList = new ArrayList<String>();
								for (WebLinksCategory iterable_element : catList) {
									strCatList.add(iterable_element.getmWeblinksCatName());
								}
								
								catAdapter = new ArrayAdapter<String>(
								          getActivity(), R.layout.spinner_layout,strCatList);
								
								spinnerCategory.setAdapter(catAdapter);
								spinnerCategory.setVisibility(View.VISIBLE);
							}else{
								LogUtils.LOGE(LOG_TAG, "null");
								// With no categories the spinner is hidden.
								spinnerCategory.setVisibility(View.GONE);
							}								
						}
						break;
					default:
						break;
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	};

	private void fetchWebLinks() {
		// Asynchronous; the rows arrive in onQueryCompleted under FETCH_WEBLINKS.
		database_query_manager.fetchWebLinks(Constants.FETCH_WEBLINKS, dbQueryCallback, mCompany.getPID());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			hideKeyBoard();
			// Position refers to the bound adapter, which may hold a filtered subset, so the item
			// comes from the adapter rather than list_WebLinks.
			WebLinks mWebLinks = mWebLinksAdapter.getItem(position);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebLinks.getmUrl()));
			startActivity(intent);
			Utils.setHomeScreenSyn(false, getActivity());
		}
		catch(Exception e){
			// Any failure, such as no app able to open the URL, is caught and shown as an "Error"
			// toast.
			e.printStackTrace();
			Utils.showCustomToast(getActivity(), "Error");
		}	
	}
	
	protected void fetchWebLinksCategory() {
		database_query_manager.fetchWebLinksCategory(Constants.FETCH_WEBLINKS_CATEGORY, dbQueryCallback, mCompany.getPID());		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a still-pending request is removed and marked for re-posting.
		if (networkCallhandler != null && runnable != null) {
			networkCallhandler.removeCallbacks(runnable);
			isRequestPaused = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRequestPaused) {
			isRequestPaused = false;
			// Posts the same Runnable that onPause removed.
			networkCallhandler.post(runnable);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending request so it does not run after the fragment is destroyed.
		if (networkCallhandler != null && runnable != null)
			networkCallhandler.removeCallbacks(runnable);
	}
	
}
