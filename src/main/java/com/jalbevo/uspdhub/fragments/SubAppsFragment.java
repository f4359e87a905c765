/*
 * Shows a business's master app, its saved favorite sub apps and the other sub apps a SOAP service
 * offers, and lets the user add or remove sub apps from favorites. Saved favorites are read from
 * the local database first, then the server list is merged in, then the master app is put on top
 * and the result is bound to the list. Add and remove each go through a confirm dialog, a SOAP
 * request and a response callback. After an add, a local insert is followed by a background sync
 * whose completion broadcast refreshes the host activity. The company of the latest add or remove
 * request is held in a shared field that later callbacks read. Pending list requests are cancelled
 * on pause and re-posted on resume.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.AppController;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.adapter.SubAppsAdapter;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.CommonDialog;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SubAppsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = SubAppsFragment.class
            .getSimpleName();

    /**
     * Company of the most recent add or remove request, set before its confirm dialog opens; read
     * later by the insert parse, the insert-query callback, the sync receiver and the delete
     * callback.
     */
    private Company company_insert_delete;
    public ProgressDialog subAppProgressDialog;
    /**
     * Broadcast action that SubAppSyncCompleteReceiver listens for; it ends the progress dialog
     * started by callSubAppDataSyncService.
     */
    public final static String ACTION_SUBAPP_SYNC_COMPLETED_INTENT = "com.jalbevo.uspdhub.subappsynccomplete";
    private SubAppSyncCompleteReceiver compleReceiver;
    /**
     * Extra flag telling SchedulingService to run a sub-app sync rather than another job.
     */
    public final static String KEY_SUBAPP_DATASYNC = "subapp_datasync";
    /**
     * PID of the sub app just requested for adding, passed to the sync service and cleared when
     * the sync-complete broadcast arrives.
     */
    private String subAppPid = "";
    /**
     * Handler returned by getSubApps and the runnable reported through onRunable; together they
     * let onPause cancel the list request and onResume post it again.
     */
    private Handler _handler;
    private Runnable _runnable;
    private boolean isRequestPaused;
    /**
     * PID captured when a remove is confirmed, used to purge that profile's local data after the
     * server confirms; reset to empty on success or failure.
     */
    private String delete_pid ="";
    /**
     * Rows bound to the list; header rows are Company objects with only a name set, so their PID
     * is null or empty and click handlers skip them.
     */
    private List<Company> list_favorites;
    private SubAppsAdapter subAppsAdapter;
    private ListView listView_favorites;
    /**
     * Set when the server accepts an add; the next bindToFavListView shows a toast, clears it and
     * starts a sync.
     */
    private boolean isNewFavAdded;
    /**
     * Index where the "Available" header goes: the favorites count before server items are
     * appended.
     */
    private int availableFavHeaderPos = 0;
    /**
     * PID of the parent app: mCompany's own PID when it is a parent, otherwise its parent id.
     */
    private String parentPid="";
    /**
     * Set only when the user removes or opens the sub app this fragment was opened for, so a
     * successful delete can switch to its parent app.
     */
    private Company itemSelectedCompany = null;
    public final static String KEY_GOTO_HOME_SCREEN = "load_home_screen";
    public final static String KEY_DELETE_FROM_FAV = "delete_from_favorites";

    /**
     * Packs the company, header title, header image URL, empty-list message and tool id into the
     * arguments that onCreate reads back.
     */
    public static SubAppsFragment getInstance(Company company,
                                              String str_title, String str_title_img_url, String emptyMsg,String toolsId) {

        SubAppsFragment fragment = new SubAppsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        bundle.putString(BundleUtils.KEY_TOOLS_TOOLID,toolsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId= bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
            // With no company the screen never loads data, since both the database fetch and the
            // parent id depend on it.
            if(mCompany!=null){
                if(mCompany.getIsParent().toLowerCase().equalsIgnoreCase("true")){
                    parentPid= mCompany.getPID();
                }else{
                    parentPid = mCompany.getParentId();
                }

                fetchAvailableFavorites();
            }

        }
    }

    private void fetchAvailableFavorites() {
        // Asynchronous query; its result reaches dbQueryCallback under FETCH_CATAGORY_BUSINESS,
        // which calls bindAvailableFav.
        database_query_manager.fetchSubAppBusiness(Constants.FETCH_CATAGORY_BUSINESS, parentPid, dbQueryCallback);
    }

    NetworkCallback<Object> favoritesNetworkCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {
            // The request has finished, so onPause has nothing left to cancel.
            _runnable = null;

            try {
                dismissProgressDialog();

                if (object != null) {
                    // Parses the SOAP result into companies; the unchecked parse and merge run
                    // inside the try, so a bad payload is only printed and the list is not
                    // rebound.
                    List<Company> list = Company.collectionXML(object, getActivity(), false);

                    if(list_favorites == null){
                        list_favorites = new ArrayList<Company>();
                    }
                    if (list != null && !list.isEmpty()) {
                        // Example: favorites [My Favorites, A, B] gives 3; server [B, C] skips B,
                        // appends C as not added, then "Available" goes in at 3, giving [My
                        // Favorites, A, B, Available, C].
                        availableFavHeaderPos = list_favorites.size();
                        if(!list_favorites.isEmpty()){
                            // Snapshot of the saved rows, so server items are checked only against
                            // what existed before the merge, not against each other.
                            List<Company> tempList = new ArrayList<Company>();
                            for(Company c: list_favorites){
                                tempList.add(c);
                            }
                            // Append only sub apps that are not already in the favorites
                            for(Company company : list){
                                // Stays false only when a match is found; since the snapshot is
                                // non-empty here, an item with no match ends true.
                                boolean isNewItem = false;
                                for (Company avilableCompany : tempList){
                                    if(avilableCompany.getPID().equalsIgnoreCase(company.getPID())){
                                        isNewItem = false;
                                        break;
                                    }else{
                                        isNewItem = true;
                                    }
                                }
                                if(isNewItem){
                                    company.setAdded(false);
                                    list_favorites.add(company);
                                }
                            }
                        }else{
                            // No saved favorites: every server item is added as not added, and
                            // availableFavHeaderPos is 0, so "Available" becomes the first row.
                            for(Company company : list){
                                company.setAdded(false);
                                list_favorites.add(company);
                            }
                        }

                        // Header row placed before the first available (not added) item
                        if(availableFavHeaderPos<list_favorites.size()){

                            Company dummy_company = new Company();
                            dummy_company.setPName("Available");
                            dummy_company.setPBName("Available");
                            list_favorites.add(availableFavHeaderPos,dummy_company);
                        }
                    }
                    // Runs even when the server returns nothing, so the master app row is still
                    // shown.
                    bindToFavListView();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

		}

		@Override
		public void onRunable(Runnable runnable) {
            // Kept so onPause can remove it from _handler and onResume can post it again.
            _runnable = runnable;
		}

		@Override
		public void onFailure(String errorMessge) {
            // Cleared so a later resume does not repeat a request that has already failed.
            _runnable = null;
            dismissProgressDialog();
            Utils.showDialog(getActivity(), errorMessge);

		}
	};

    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {
        @Override
        public void onQueryResultsFailed(int queryToken, String message) {

        }

        @Override
        public void onQueryCompleted(int queryToken, Object object) {

            switch (queryToken){

                case Constants.FETCH_CATAGORY_BUSINESS:
                    bindAvailableFav(object);
                    break;

                // Local insert of a newly added sub app has finished; the sync service now pulls
                // that sub app's data.
                case Constants.INSERT_SUBAPPS:

                    if(company_insert_delete!=null){
                        callSubAppDataSyncService();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // No container means no view hierarchy to attach to, so no view is created and findViews
        // is skipped.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_subapps, container,
                false);

        findViews(rootView);
        return rootView;
    }

    private void findViews(View rootView) {

        findViewInBaseFragment(rootView);
        hideSearchView();
        setHederTitle(str_title, str_title_img_url);
        listView_favorites = (ListView) rootView.findViewById(R.id.listView_subapp_favorites);
        listView_favorites.setOnItemClickListener(this);
    }

    /**
     * Finishes the row list and binds it. The master block is put at index 0 twice, app first and
     * header second, so the header ends up on top: [Master App, parent, My Favorites, ...,
     * Available, ...].
     */
    protected void bindToFavListView() {

        try {
            // The toast and sync for a confirmed add are deferred to this rebind, after the merged
            // list is ready.
            if(isNewFavAdded){
                Utils.showToast(getActivity(),getString(R.string.general_business_name) + " added successfully to favorites list.");
                isNewFavAdded = false;
                callSubAppDataSyncService();
            }

            if(list_favorites == null){
                list_favorites = new ArrayList<Company>();
            }
            // For a sub app the parent row comes from the local database; if it is not stored
            // there, no master block is added.
            if(!mCompany.getIsParent().toLowerCase().equalsIgnoreCase("true")){
                String pid  = mCompany.getParentId();
                Company parentcompany = database_query_manager.getBusinessByProfileId(pid);
                if(parentcompany != null){
                    parentcompany.setAdded(true);
                    list_favorites.add(0,parentcompany);
                    Company mCompanyMasterHeader = new Company();
                    mCompanyMasterHeader.setPName("Master App");
                    mCompanyMasterHeader.setPBName("Master App");
                    list_favorites.add(0,mCompanyMasterHeader);
                }

            }else{
                mCompany.setAdded(true);
                list_favorites.add(0, mCompany);
                Company mCompanyMasterHeader = new Company();
                mCompanyMasterHeader.setPName("Master App");
                mCompanyMasterHeader.setPBName("Master App");
                list_favorites.add(0,mCompanyMasterHeader);
            }
            // Empty only when a sub app's parent is not stored and there are no favorites or
            // server items; the empty message is shown instead of an adapter.
            if (list_favorites == null || list_favorites.isEmpty()
                    || getActivity() == null) {
                Utils.showDialog(getActivity(), emptyMsg);
                return;
            }

            // Adapter work is posted to the UI thread so the ListView is touched only on the main
            // thread, whatever thread delivered the callback.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    subAppsAdapter = new SubAppsAdapter(getActivity(), list_favorites);
                    listView_favorites.setAdapter(subAppsAdapter);

                    subAppsAdapter.setOnItemSelectedListner(new SubAppsAdapter.onSubAppsItemSelectedListener() {

                        @Override
                        public void onItemSelected(Company company,boolean isLoadHomeScreen) {
                            // Reset on every selection so only a removal of the current sub app
                            // triggers the switch to its parent after delete.
                            itemSelectedCompany = null;
                            // Rows other than the current company: added ones are opened or
                            // removed, the rest are offered for adding. Header rows fail the PID
                            // check and are ignored.
                            if(company!=null && company.getPID()!=null && !company.getPID().equalsIgnoreCase("") && !mCompany.getPID().equalsIgnoreCase(company.getPID())){
                                if(company.isAdded()){
                                    if(isLoadHomeScreen){
                                        goToHomeScreenNotifyDatasetChanged(company);
                                    }else {
                                        deleteServiceCall(company);
                                    }
                                }else {
                                    insertServiceCall(company);
                                }
                            }else if(company!=null && company.getPID()!=null && !company.getPID().equalsIgnoreCase("") && mCompany.getPID().equalsIgnoreCase(company.getPID()) && mCompany.getIsParent().equalsIgnoreCase("false")){
                                itemSelectedCompany = company;
                                if(!isLoadHomeScreen){
                                    deleteServiceCall(company);
                                }else {
                                    goToHomeScreenNotifyDatasetChanged(company);
                                }
                            }else if(company!=null && company.getPID()!=null && !company.getPID().equalsIgnoreCase("") && mCompany.getPID().equalsIgnoreCase(company.getPID())){
                                goToHomeScreenNotifyDatasetChanged(company);
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a request that reported its runnable and has not finished is cancelled and marked
        // for re-posting.
        if (_handler != null && _runnable != null) {
            _handler.removeCallbacks(_runnable);
            isRequestPaused = true;
        }
    }



    /**
     * The progress dialog stays up until SubAppSyncCompleteReceiver gets the completion broadcast.
     * An empty subAppPid is sent when the sync follows a rebind after the receiver cleared it.
     */
    protected void callSubAppDataSyncService() {

        showProgressDialog("Fetching Data, Please wait...");
        Intent service = new Intent(getActivity(), SchedulingService.class);
        service.putExtra(KEY_SUBAPP_DATASYNC, true);
        service.putExtra(BundleUtils.KEY_SUBAPP_PID, subAppPid);
        getActivity().startService(service);

    }

    /**
     * Only a response carrying InsertAppDeviceDetailsResult is handled; property 0 holds the
     * server status text.
     */
    protected void parseInsertResponse(Object object) {

        if (object != null) {

            try {
                SoapObject soapObject = (SoapObject) object;

                if (soapObject
                        .hasProperty("InsertAppDeviceDetailsResult")) {

                    LogUtils.LOGV(LOG_TAG,soapObject.getProperty(0).toString());

                    // Any status other than "success", case ignored, is shown to the user as
                    // returned by the server.
                    if (!soapObject.getProperty(0).toString().toLowerCase()
                            .equalsIgnoreCase("success")) {
                        dismissProgressDialog();
                        Utils.showDialog(getActivity(), soapObject.getProperty(0).toString());
                    }else if(company_insert_delete!=null){
                        // Stores the sub app locally; completion arrives as INSERT_SUBAPPS in
                        // dbQueryCallback, which starts the sync.
                        database_query_manager.insertBusiness(Constants.INSERT_SUBAPPS, company_insert_delete,dbQueryCallback);
                        isNewFavAdded = true;
                        final String currentDate = Utils.getCurrentDate();
                        // Records today's date under the sub app's PID plus "NotificationsTab".
                        Preferences.add(company_insert_delete.getPID()
                                + "NotificationsTab", currentDate, getActivity());
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending list request so it cannot post into a destroyed fragment.
        if (_handler != null && _runnable != null) {
            _handler.removeCallbacks(_runnable);
        }
        unRegisterReciever();
    }

    class SubAppSyncCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Sync finished: the add request is complete, so its PID is cleared before
                // refreshing the host screen.
                subAppPid ="";
                dismissProgressDialog();
                // Assumes the host is HomeActivity; a different host or a detached fragment
                // throws, and the catch below only prints it.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.updateToolsInFavScreen();
                homeActivity.updateCount(mCompany.getPID());
                // Broadcasts the added sub app; no broadcast is sent when company_insert_delete is
                // null.
                addNotifyDataChanged(company_insert_delete);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A direct row tap toggles favorite state: added rows go to removal, others to adding. Taps
     * before the adapter exists, or on header rows without a PID, do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (subAppsAdapter == null) {
            return;
        }
        Company company = subAppsAdapter.getItem(position);
        if(company.getPID()!=null && !company.getPID().equalsIgnoreCase("")){
            if(company.isAdded()){
                deleteServiceCall(company);
            }else {
                insertServiceCall(company);
            }
        }
    }

    private void insertServiceCall(final Company company) {


        // Stored before the activity check so the insert callbacks and sync receiver can find the
        // company later.
        company_insert_delete = company;

        if (getActivity() == null) {
            return;
        }
        // Confirm text is built from two string resources with the business-name string lowercased
        // between them.
        CommonDialog commonDialog = CommonDialog.newInstance("",(getResources().getString(R.string.BFavorites_AddConfirm1)+" "+getResources().getString(R.string.general_business_name).toLowerCase()+" ".toLowerCase()+getResources().getString(R.string.BFavorites_AddConfirm2)),"Add",false);

        commonDialog
                .setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListenr() {
                    @Override
                    public void onPostiveButtonClick() {

                        // The network check runs when Add is tapped, not when the dialog opens, so
                        // it reflects the connection at that moment.
                        if (NetworkConnection.isNetworkAvailable(getActivity())) {

                            showProgressDialog(getString(R.string.loading));
                            SoapServiceManager manager_soap = SoapServiceManager
                                    .getInstance(getActivity());
                            manager_soap
                                    .insertBusinessDetails(company.getPID(), Preferences
                                                    .getString(Preferences.PrefType.DEVICE_ID,
                                                            getActivity()), getResources()
                                                    .getString(R.string.device_type),
                                            company.getPName(), getResources()
                                                    .getString(R.string.app_id),
                                            Installation.id(getActivity()),
                                            Utils.getAppVersion(getActivity()),
                                            insertNetworkCallback);
                            // Set after the request is sent; callSubAppDataSyncService passes it
                            // to the sync service.
                            subAppPid = company.getPID();
                            if(subAppPid!=null){
                            	// This toast shows as soon as the request is sent, before the
                            	// server answers.
                            	Toast.makeText(getActivity(),  getString(R.string.general_business_name) + " added successfully to favorites list.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Utils.showNetWorkErrorDialog(getActivity());
                        }


                    }
                });

        commonDialog.show(getFragmentManager(), "Dialog");
    }

    NetworkCallback<Object> insertNetworkCallback = new NetworkCallback<Object>() {

        @Override
        public void onSuccess(Object object) {

            // Sets the first-sync flag for every insert response before it is parsed, success or
            // not.
            Preferences.add(Preferences.PrefType.IS_FIRST_SYNC_ROCKLINPD, true,
                    getActivity());

            parseInsertResponse(object);
        }

        @Override
        public void onRunable(Runnable runnable) {
        }

        @Override
        public void onFailure(String errorMessge) {
            try {
                dismissProgressDialog();

                Utils.showDialog(getActivity(), errorMessge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the saved favorites from the database. Example: stored [A, B] becomes [My
     * Favorites, A, B] with both marked added; an empty result leaves the list empty with no
     * header.
     */
    protected void bindAvailableFav(Object object) {

        if (object != null) {

            if (object instanceof List<?>) {

                // Unchecked cast: the query for this token is expected to return Company objects.
                List<Company> list = (List<Company>) object;
                // Cleared rather than replaced so rebuilds after a delete start from the current
                // database state.
                if (list_favorites != null)
                    list_favorites.clear();
                else
                    list_favorites = new ArrayList<Company>();
                if (list != null && !list.isEmpty()) {
                    for(Company company : list){
                        company.setAdded(true);
                        list_favorites.add(company);
                    }

                    Company company = new Company();
                    company.setPName("My Favorites");
                    company.setPBName("My Favorites");
                    list_favorites.add(0,company);

                }
			}
            // Server fetch follows every non-null database result, even an empty one, so available
            // sub apps are still listed.
            subAppServiceCall();
		}
		// Restores the inherited listview's click handling that showProgressDialog turns off.
		if (listview != null) {
			listview.setOnItemClickListener(this);
		}
	}

    /**
     * Fetches the parent's sub apps; the returned handler is kept so the request can be paused and
     * resumed.
     */
    private void subAppServiceCall() {

        if (NetworkConnection.isNetworkAvailable(getActivity())) {

            showProgressDialog(getString(R.string.loading));
            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
            _handler = soapServiceManager.getSubApps(parentPid,getString(R.string.pvcode),Preferences.getString(
                    Preferences.PrefType.DEVICE_DENSITY, getActivity()), favoritesNetworkCallback);

        } else {
            // Offline: shows the stored online message and leaves the list as the database built
            // it, unbound.
            Utils.showDialog(getActivity(), Preferences.getString(Preferences.PrefType.OnlineMessage, getActivity()));
        }
    }

    private void deleteServiceCall(final Company company) {

        // Stored before the activity check so the delete callback can broadcast the removed
        // company.
        company_insert_delete = company;

        if (getActivity() == null) {
            return;
        }

        String alertMessage = getResources().getString(R.string.BFavorites_DeleteConfirm);
        alertMessage = Utils.getHtmlText(alertMessage);
        CommonDialog commonDialog = CommonDialog.newInstance("", alertMessage,"Remove",true);
        // The dialog is shown before its listener is set; this works because the button can only
        // be tapped later.
        commonDialog.show(getActivity().getSupportFragmentManager(), "Dialog");

        commonDialog
                .setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListenr() {
                    @Override
                    public void onPostiveButtonClick() {
                        if (NetworkConnection.isNetworkAvailable(getActivity())) {

                            // Captured only when the user confirms, so a cancelled dialog leaves
                            // no pending delete id.
                            delete_pid = company.getPID();

                            showProgressDialog(getString(R.string.loading));
                            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
                            soapServiceManager.deleteBusinessDetails(Preferences.getString(
                                    Preferences.PrefType.DEVICE_ID, getActivity()),
                                    company.getPID(),
                                    getResources().getString(R.string.app_id),
                                    Installation.id(getActivity()),
                                    deleteNetworkCallback);
                        } else {
                            Utils.showNetWorkErrorDialog(getActivity());
                        }

                    }
                });

    }

    NetworkCallback<Object> deleteNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object object) {

            // Only a response carrying DeleteAppDeviceDetailsResult is handled; a null or
            // different response leaves the progress dialog showing.
            if (object != null) {

                SoapObject soapObj = (SoapObject) object;
                if (soapObj
                        .hasProperty("DeleteAppDeviceDetailsResult")) {

                    String getResult = soapObj.getProperty(0).toString();
                    if (getResult.toLowerCase().equalsIgnoreCase(
                            "success")) {

                        AppController appController = AppController.getInstance();
                        // Removes all locally stored data for the deleted profile before the list
                        // is rebuilt.
                        appController.deleteAllProfileDetails(delete_pid);
                        delete_pid ="";

                        // Rebuilds the list from the database and then the server; that chain
                        // dismisses the progress dialog, so this branch does not.
                        fetchAvailableFavorites();
                        deleteNotifyDataChanged(company_insert_delete);

                        // Removing the current sub app: switch to its parent app
                        if(itemSelectedCompany!=null){
                            // The parent is looked up from the database; if it is not stored, the
                            // broadcast method gets null and sends nothing.
                            goToHomeScreenNotifyDatasetChanged(database_query_manager.getBusinessByProfileId(itemSelectedCompany.getParentId()));
                        }

                    } else {
                        dismissProgressDialog();

                        Utils.showDialog(getActivity(),
                                "Unable to Delete, Please try again later.");
                    }
                }
            }

        }

        @Override
        public void onRunable(Runnable runnable) {

        }

        @Override
		public void onFailure(String errorMessge) {

			// Cleared so a later successful delete cannot purge a stale profile.
			delete_pid ="";
			dismissProgressDialog();

			Utils.showDialog(getActivity(), errorMessge);
		}

	};

    /**
     * Broadcasts an added favorite, carrying the company as an extra; the remove and open variants
     * below use the same action and extra and differ only by a boolean flag.
     */
    protected void addNotifyDataChanged(Company company) {

        if(company!=null){
            Intent intent_new_fav = new Intent("custom.intent.action.fav.added");
            intent_new_fav.putExtra("com.logictreeit.uspdhub.new.business",company);
            getActivity().sendBroadcast(intent_new_fav);
        }


    }

    protected void deleteNotifyDataChanged(Company company) {

        if(company!=null){
            Intent intent_new_fav = new Intent("custom.intent.action.fav.added");
            intent_new_fav.putExtra("com.logictreeit.uspdhub.new.business",company);
            // KEY_DELETE_FROM_FAV marks this broadcast as a removal rather than an addition.
            intent_new_fav.putExtra(KEY_DELETE_FROM_FAV, true);
            getActivity().sendBroadcast(intent_new_fav);
        }


    }

    protected void goToHomeScreenNotifyDatasetChanged(Company company) {

        if(company!=null){
            Intent intent_new_fav = new Intent("custom.intent.action.fav.added");
            intent_new_fav.putExtra("com.logictreeit.uspdhub.new.business",company);
            // KEY_GOTO_HOME_SCREEN asks the receiver to open this company rather than change
            // favorites.
            intent_new_fav.putExtra(KEY_GOTO_HOME_SCREEN, true);
            getActivity().sendBroadcast(intent_new_fav);
        }


    }

    /**
     * A new dialog is created only if none is showing, so overlapping requests share one
     * non-cancelable dialog. Clicks on the inherited listview stay off until bindAvailableFav
     * restores them.
     */
    public void showProgressDialog(String msg) {

        if (subAppProgressDialog == null || !subAppProgressDialog.isShowing()) {
            subAppProgressDialog = ProgressDialog.show(getActivity(), null, msg);
            subAppProgressDialog.setCancelable(false);
        }

        if (listview != null) {
            listview.setOnItemClickListener(null);
        }
    }

    /**
     * Safe to call repeatedly; it only dismisses a dialog that is showing.
     */
    public void dismissProgressDialog() {
        if (subAppProgressDialog != null && subAppProgressDialog.isShowing()) {
            subAppProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, but registerReciver creates and registers the receiver once
        // per fragment instance.
        registerReciver();
        if (isRequestPaused) {
            isRequestPaused = false;
            // Re-sends the list request cancelled in onPause using the stored runnable and
            // handler.
            _handler.post(_runnable);
        }
    }

    private void registerReciver() {

        IntentFilter ifilter_receiver = new IntentFilter(
                ACTION_SUBAPP_SYNC_COMPLETED_INTENT);
        // The null check keeps repeated resumes from registering a second receiver; it stays
        // registered until onDestroy.
        if (compleReceiver == null) {
            compleReceiver = new SubAppSyncCompleteReceiver();
            getActivity().registerReceiver(compleReceiver, ifilter_receiver);
        }

    }

    private void unRegisterReciever() {
        // Called from onDestroy, so the receiver registered on first resume stays active while the
        // fragment is paused.
        getActivity().unregisterReceiver(compleReceiver);
    }

}
