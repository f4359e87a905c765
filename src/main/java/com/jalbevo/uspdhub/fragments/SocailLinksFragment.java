/*
 * Shows a company's social media links in a grid and opens a tapped link in a browser. On creation
 * it checks the local database for the company's links. If links are stored, it loads them from
 * there; otherwise it calls the SOAP service. A non-empty service result is written to the
 * database, and the insert callback reloads the list from the database, so the grid is only ever
 * filled from a database fetch. Pull-to-refresh repeats the service call without the progress bar.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.adapter.SMediaLinksAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.SMediaLinks;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SocailLinksFragment extends BaseFragment implements
		NetworkCallback<Object>, AdapterView.OnItemClickListener {
	private GridView gridView;
	private SMediaLinksAdapter mAdapter;
	private List<SMediaLinks> mList;
	/**
	 * True when no links are stored for the company, so the service request is marked as a first
	 * sync. It is cleared once that request is sent and again after a non-empty result.
	 */
	public boolean isFirstSync;

	/**
	 * Packs the company, header title, header image URL, empty message and tool id into the
	 * fragment arguments, which onCreate reads back.
	 */
	public static SocailLinksFragment getInstance(Company mCompany,
			String topTabTitle, String titleImgUrl, String emptyMessage,
			String mTABSM_ID) {
		SocailLinksFragment socailLinksFragment = new SocailLinksFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, topTabTitle);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
		bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMessage);
		bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, mTABSM_ID);
		socailLinksFragment.setArguments(bundle);
		return socailLinksFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
			str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
			mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
			emptyMsg = bundle
					.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
			toolId = bundle
					.getString(BundleUtils.KEY_TOOLS_TOOLID);
		}
		database_query_manager = DatabaseQueryManager
				.getInstance(getActivity());
		// Loading starts here, before onCreateView, and its results come back through
		// dbQueryCallback or the NetworkCallback methods.
		if (mCompany != null) {
			if (database_query_manager.isSocialLinks(mCompany.getPID())) {
				fetchSocialLinks();
			} else {
				isFirstSync = true;
				socialLinlServiceCall(false);
			}

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// Without a parent container no view is inflated, and findViews is skipped.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_sociallinks, container,
				false);
		findViews(rootView);
		return rootView;

	}
	/**
	 * A true flag marks a swipe refresh, which skips the progress bar because the swipe indicator
	 * is already showing.
	 */
	private void socialLinlServiceCall(boolean flag) {
		if (NetworkConnection.isNetworkAvailable(getActivity())) {
			if (!flag) {
				showProgreesBar();
			}
			// When this is not already a first sync, the per-company, per-tool preference string
			// decides it. Boolean.parseBoolean gives true only for "true" in any case, and false
			// for null or any other text.
			if(!isFirstSync) {
				String isRefresh = Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity());
				isFirstSync = Boolean.parseBoolean(isRefresh);
			}
			SoapServiceManager serviceManager = SoapServiceManager
					.getInstance(getActivity());
			// The flag is sent as the text "true" or "false", together with the stored last sync
			// time for this company and tool.
			serviceManager.getSMediaLinks(mCompany.getPID(), Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),""+isFirstSync, this);
			// Reset after sending, so later refreshes go back to the stored preference.
			if(isFirstSync) {
				isFirstSync = false;
			}
		} else {
			Utils.showCustomToast(getActivity(),
					getString(R.string.no_network_connection));
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	private void fetchSocialLinks() {
		database_query_manager.fetctSocialLinks(
				Constants.FETCH_SOCIALLINKS, dbQueryCallback,
				mCompany.getPID());
	}

	/**
	 * Shared by the fetch and insert queries; queryId tells them apart.
	 */
	DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {
		@Override
		public void onQueryResultsFailed(int queryId, String errorMsg) {
			Utils.showCustomToast(getActivity(), errorMsg);
			if (mSwipeRefreshLayout != null) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

		}

		@Override
		public void onQueryCompleted(int queryId, Object result) {
			try {
				if (mSwipeRefreshLayout != null){
					mSwipeRefreshLayout.setRefreshing(false);
				}

				if (result != null) {
					switch (queryId) {
					case Constants.FETCH_SOCIALLINKS:
						if (result instanceof List) {
							// The list is reused and cleared, and any existing adapter is
							// notified, before the new rows are added and a new adapter is set.
							if (mList != null) {
								mList.clear();
							} else {
								mList = new ArrayList<>();
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							List<SMediaLinks> list = (List<SMediaLinks>) result;
							if (list != null && !list.isEmpty()) {
								mList.addAll(list);
							}
							// For example, zero rows from the database show the empty-message
							// dialog instead of a grid.
							if (!mList.isEmpty()) {
								setAdapter();
							} else {
								Utils.showDialog(getActivity(), emptyMsg);
							}
						}
						break;

					case Constants.INSERT_SOCIALLINKS:
						// links were stored, reload them from the database
						fetchSocialLinks();
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onSuccess(Object object) {
		hideProgressBar();
		// Like the other callbacks, this checks that the view, and so mSwipeRefreshLayout,
		// exists.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		if (object != null) {
			// This local list shadows the field, which is why the field is read below as
			// this.mList.
			List<SMediaLinks> mList = SMediaLinks.collection(object, mCompany.getPID(),toolId,getActivity());
			if (mList != null && !mList.isEmpty()) {
				isFirstSync = false;
				database_query_manager.insertOrReplaceSocialLinks(Constants.INSERT_SOCIALLINKS, mList,
						dbQueryCallback,getActivity());
			}else {
				// With new rows the database insert runs. With none, the result depends on the
				// links already on screen: if 3 are shown, only a "no updates" toast appears; if
				// none are shown, the empty-message dialog opens.
				if (this.mList != null && !this.mList.isEmpty()) {
					Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
				}else{
					hideProgressBar();
					Utils.showDialog(getActivity(), emptyMsg);
				}
			}

		}

	}

	@Override
	public void onFailure(String description) {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		hideProgressBar();
		Utils.showCustomToast(getActivity(), description);
	}

	/**
	 * Left empty; this fragment does not use posted runnables.
	 */
	@Override
	public void onRunable(Runnable runnable) {
	}

	/**
	 * Builds a fresh adapter over mList on every successful fetch.
	 */
	private void setAdapter() {
		mAdapter = new SMediaLinksAdapter(getActivity(), mList);
		gridView.setAdapter(mAdapter);

	}
	private void findViews(View rootView) {

		findViewInBaseFragment(rootView);
		hideSearchView();
		setHederTitle(str_title, str_title_img_url);
		gridView = (GridView) rootView.findViewById(R.id.gridViewSoicalLinks);
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The clicked position indexes mList directly, so mList must match what the adapter
			// shows. Any exception here is caught and printed.
			String mUrl = mList.get(position).getLinkUrl();
			if (mUrl != null && !mUrl.equals("")) {
				// The URL is trimmed before parsing, so surrounding spaces do not reach the
				// browser intent.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mUrl.trim()));
				startActivity(browserIntent);
				Utils.setHomeScreenSyn(false, getActivity());
			}else{
				Utils.showCustomToast(getActivity(), "Link not found.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A swipe gesture runs the service call in refresh mode, without the progress bar.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initiateRefresh();

					}
				});

	}
	private void initiateRefresh() {
		socialLinlServiceCall(true);
	}
}
