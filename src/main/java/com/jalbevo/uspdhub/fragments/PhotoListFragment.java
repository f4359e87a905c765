/*
 * Shows a company's photo gallery as a list, filling it from the local database when photos are
 * already stored and otherwise fetching them through a SOAP service call. onCreate picks the
 * source. A network result is parsed into Photo objects, written to the database and then read
 * back through fetchPhoto, so list_photos is only ever filled in the FETCH_PHOTOS query callback.
 * bindToListView sorts that list and hands it to the adapter, and a tap opens a detail activity
 * with the whole list. Pull-to-refresh repeats the service call, and the lifecycle methods remove
 * or repost the pending network Runnable.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.PhotoDeatisActivity;
import com.jalbevo.uspdhub.adapter.PhotoAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @file 		PhotoListFragment.java
 * @brief 	To load Photo Gallery tool
 */
public class PhotoListFragment extends BaseFragment implements NetworkCallback<Object>, DbQueryCallback<Object>, AdapterView.OnItemClickListener{

	/**
	 * Once created, the adapter keeps a reference to list_photos, which is cleared and refilled in
	 * place rather than replaced, so notifyDataSetChanged is enough to show new rows.
	 */
	private PhotoAdapter photoAdapter;
	private List<Photo> list_photos;

	protected static final String LOG_TAG = "PhotoListFragment";
	/**
	 * Handler returned by getPhotos; runnable is the pending request handed over in onRunable and
	 * cleared on success or failure; isRequestPaused records that onPause removed it.
	 */
	private Handler networkCallhandler;
	private Runnable runnable;
	private boolean isRequestPaused;

	/**
	 * snippet_id becomes toolId, which keys the per-tool sync preferences and the clearCount call.
	 */
	public static PhotoListFragment getInstance(Company obj_company, String str_title,String str_title_img_url, String str_empty_msg, String snippet_id) {
		PhotoListFragment fragment = new PhotoListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, obj_company);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
		bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, str_empty_msg);
		bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, snippet_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress bar is hidden again by the query callbacks, onFailure, or the empty-result
		// path of onSuccess.
		showProgreesBar();
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
			str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
			mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
			emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
			toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
		}
		// Without an activity no manager is obtained, and then neither source is loaded.
		if(database_query_manager ==null && getActivity()!=null){
			database_query_manager = DatabaseQueryManager.getInstance(getActivity());
		}

		if(mCompany!=null && database_query_manager!=null){
			// Stored photos for this PID are read locally; otherwise this is treated as a first
			// sync and fetched as a non-refresh call.
			if(database_query_manager.isPhotosExits(mCompany.getPID())){
				fetchPhoto();
			}else{
				isFirstSync = true;
				photoServiceCall(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container no view is inflated, so findViews and its listeners are skipped.
		if (container == null) {				
			return null;
		}else{
			View view = inflater.inflate(R.layout.fragment_photo, container, false);	
			findViews(view);
			return view;
		}

	}

	private void findViews(View view){
		findViewInBaseFragment(view);
		hideSearchView();
		setHederTitle(str_title, str_title_img_url);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
				photoServiceCall(true);
			}
		});		
		listview.setOnItemClickListener(this);
	}

	/**To perform photo service call*/
	private void photoServiceCall(boolean isPullToReferesh){
		// Offline, no request is made: the refresh spinner is stopped and a toast is shown
		// instead.
		if(NetworkConnection.isNetworkAvailable(getActivity())){
			this.isPullToReferesh = isPullToReferesh;
			SoapServiceManager manager = SoapServiceManager.getInstance(getActivity());
			// The last sync time and first-sync flag are read per PID and toolId; the Handler is
			// kept so onPause and onDestroy can remove the pending runnable.
			networkCallhandler = manager.getPhotos(mCompany.getPID(),Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), this);
		}else{
			if(mSwipeRefreshLayout!=null){
				mSwipeRefreshLayout.setRefreshing(false);
			}
			Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
		}
	}

	/**To fetch photo from local database*/
	private void fetchPhoto(){
		// The rows arrive in onQueryCompleted under FETCH_PHOTOS.
		database_query_manager.fetctPhotos(Constants.FETCH_PHOTOS,this, mCompany.getPID());
	}

	@Override
	public void onSuccess(Object result) {
		// The request has finished, so there is nothing left for onPause to remove.
		runnable = null;
		try{
			if(result!=null){
				// A non-empty parse is stored, and the INSERT_PHOTOS callback then re-reads the
				// database. An empty parse gives a "no updates" toast if photos are already shown,
				// or the emptyMsg dialog if none are. Exceptions are printed and swallowed.
				List<Photo>list_photo = Photo.collection(result,mCompany.getPID(), toolId,getActivity());
				if(list_photo!=null && !list_photo.isEmpty()){
					database_query_manager.insertOrReplacePhotos(Constants.INSERT_PHOTOS,list_photo, this, getActivity());
					isFirstSync = false;
				}else{
					if(list_photos!=null && !list_photos.isEmpty()){
						Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
						mSwipeRefreshLayout.setRefreshing(false);
					}else{
						Utils.showDialog(getActivity(), emptyMsg);
					}
					hideProgressBar();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**To Bind to Listview*/
	private void bindToListView() {
		// Called on every bind, with the same PID and toolId used for syncing.
		clearCount(mCompany.getPID(), toolId);
		mSwipeRefreshLayout.setRefreshing(false);
		if (list_photos != null && !list_photos.isEmpty()) {
			// Only display order type 2 re-sorts the list, using Photo as the Comparator; any
			// other value keeps the database order.
			int display_order_type =  database_query_manager.getDisplayOrderTypeQuery(mCompany.getPID(), "GalleryTab",false);
			if(display_order_type ==2){
				Collections.sort(list_photos,new Photo());
			}
			// The adapter is created on the first non-empty bind and is only notified after that.
			if(photoAdapter!=null){
				photoAdapter.notifyDataSetChanged();
			}else{
				photoAdapter = new PhotoAdapter(getActivity(), list_photos);
				listview.setAdapter(photoAdapter);
			}
		}
	}
	@Override
	public void onFailure(String message) {
		runnable = null;
		hideProgressBar();
		if(mSwipeRefreshLayout!=null){
			mSwipeRefreshLayout.setRefreshing(false);
		}
		Utils.showCustomToast(getActivity(), message);
	}

	@Override
	public void onRunable(Runnable runnable) {
		// Stored so the request can be removed in onPause and reposted in onResume.
		this.runnable = runnable;
	}

	@Override
	public void onQueryCompleted(int requestCode, Object result) {
		// The progress bar is hidden first, whatever the result.
		hideProgressBar();
		if (result != null) {
			switch (requestCode) {
			case Constants.FETCH_PHOTOS:
				// A non-empty result replaces the list contents; an empty one clears them and
				// notifies the adapter so stale rows vanish. Both cases reach bindToListView,
				// which also stops the spinner. A non-List result only stops the spinner.
				if(result instanceof List){
					List<Photo>list_data = (List<Photo>)result;
					if(!list_data.isEmpty()){
						if(list_photos!=null){
							list_photos.clear();
						}else{
							list_photos = new ArrayList<Photo>();
						}
						list_photos.addAll(list_data);
					}else{
						if(list_photos!=null){
							list_photos.clear();
						}
						if(photoAdapter!=null){
							photoAdapter.notifyDataSetChanged();
						}
					}
					bindToListView();
				}else{
					mSwipeRefreshLayout.setRefreshing(false);
				}
				
				break;
			case Constants.INSERT_PHOTOS:
				// After the insert, the list is reloaded from the database rather than taken from
				// the parsed network list.
				showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
				fetchPhoto();
				break;
			}
		}

	}

	@Override
	public void onQueryResultsFailed(int requestCode, String message) {
		hideProgressBar();
		mSwipeRefreshLayout.setRefreshing(false);
		Utils.showCustomToast(getActivity(), message);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			Intent intent = new Intent(getActivity() , PhotoDeatisActivity.class);
			intent.putExtra("position", position);
			// The cast holds because list_photos is only ever assigned a new ArrayList.
			intent.putParcelableArrayListExtra("photos", (ArrayList)list_photos);
			startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The removed runnable is posted back by onResume when isRequestPaused is set.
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
			networkCallhandler.post(runnable);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending request without setting the flag, since the fragment will not
		// resume.
		if (networkCallhandler != null && runnable != null) {
			networkCallhandler.removeCallbacks(runnable);
		}
	}


}
