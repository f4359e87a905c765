/*
 * Shows a searchable, category-filtered list of custom module items for one company and tool id.
 * On creation it reads the items from the local database if rows already exist, and otherwise
 * requests them from the SOAP service. A service result is converted and written to the database,
 * and the insert's completion triggers a fresh read. Each read fills list_CustomModules, binds it
 * to the list, then loads the categories under request code 2005 to fill the spinner. The search
 * box and the spinner both narrow the adapter. A pending request, held as a handler and runnable,
 * is removed in onPause and posted again in onResume.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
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
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.adapter.CustomModuleAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.BulletinCategory;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.CustomModule;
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

public class CustomModuleFragment extends BaseFragment implements NetworkCallback<Object>,
        AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "CustomModuleFragment";
    /**
     * Items from the most recent database read. The list is cleared in place and refilled on each
     * read, and it is handed directly to the adapter when the category is "All".
     */
    private List<CustomModule> list_CustomModules;
    /**
     * Handler returned by SoapServiceManager.getCustomModule. The lifecycle methods remove the
     * pending runnable from it and post the runnable to it again.
     */
    private Handler handler;
    /**
     * Runnable for the request still pending, handed in through onRunable. onSuccess and onFailure
     * set it to null, so a finished request is never paused or posted again.
     */
    private Runnable runnable;
    /**
     * Set only when onPause actually removed a pending runnable, so onResume posts again only in
     * that case.
     */
    private boolean isRequestPaused;
    private Spinner spinnerCategory;
    /**
     * Category currently applied. It is refreshed from the spinner in bindToListView and passed
     * along with every search filter.
     */
    private String catName = "All";
    private CustomModuleAdapter mBulletinAdapter;
    private ArrayAdapter<String> catAdapter;
    private List<String> catList;
    /**
     * Stays false until the first onItemSelected call has passed. That first callback, which a
     * Spinner delivers on its own once it has an adapter, does not trigger a rebind.
     */
    private boolean isSpinnerFirstTime = false;

    /**
     * Packs every argument into the fragment's Bundle, so onCreate can restore them after the
     * fragment is recreated.
     */
    public static CustomModuleFragment getInstance(Company parampCompany,
                                                   String paramtitle, String paramimage, String emsg, String tools_id, boolean isPrivateModule) {
        CustomModuleFragment mCustomModuleFragment = new CustomModuleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, parampCompany);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, paramtitle);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, paramimage);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emsg);
        bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, tools_id);
        bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
        mCustomModuleFragment.setArguments(bundle);
        return mCustomModuleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar is shown before any loading starts. It is hidden in each database and
        // network callback, success or failure.
        showProgreesBar();
        if (getArguments() != null) {
            Bundle mBundle = getArguments();
            str_title = mBundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = mBundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = mBundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = mBundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId = mBundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
            isPrivateModule = mBundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);
        }

        if (database_query_manager == null && getActivity() != null) {
            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        // With no company nothing is loaded. Existing rows for this company and tool are read
        // locally; with none, a first sync is forced against the server.
        if (mCompany != null) {
            if (database_query_manager.isCustommodulesExists(mCompany.getPID(), toolId)) {
                fetchCustomModule();
            } else {
                isFirstSync = true;
                customModuleServiceCall(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = null;
        // With no container, no layout is inflated and null is returned, so findViews and its
        // listeners are never set up.
        if (container == null) {

        } else {
            rootview = inflater.inflate(R.layout.fragment_custom_module, container, false);
            findViews(rootview);
        }
        return rootview;
    }

    private void findViews(View rootView) {
        findViewInBaseFragment(rootView);
        setSearchView();
        setHederTitle(str_title, str_title_img_url);
        spinnerCategory = (Spinner) rootView.findViewById(R.id.spinnerCategory);
        spinnerCategory.setVisibility(View.VISIBLE);
        // Only afterTextChanged does any work. The text is lower-cased with the default locale,
        // kept in searchText, and applied together with the current catName.
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter is null until the first bind, so typing before any data has loaded
                // is ignored.
                if (mBulletinAdapter != null) {
                    String text = edt_search.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    searchText = text;
                    mBulletinAdapter.filter(text, catName);
                }
            }
        });
        listview.setOnItemClickListener(this);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (isSpinnerFirstTime) {
                    bindToListView();
                }
                isSpinnerFirstTime = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });

        // The offline warning appears only when there is also no cached data to show.
        if (!NetworkConnection.isNetworkAvailable(getActivity()) && !database_query_manager.isCustommodulesExists(mCompany.getPID(), toolId)) {
            Utils.showAimatedToast(getString(R.string.no_network_connection),
                    R.id.mLyout, getActivity());
        }
    }

    protected void initiateRefresh() {
        customModuleServiceCall(true);
    }

    /**
     * The isfrompulltorefresh flag is stored in isPullToReferesh. The first-sync flag is sent as
     * the string "true" or "false", together with the stored last sync time for this company and
     * tool.
     */
    private void customModuleServiceCall(boolean isfrompulltorefresh) {
        if (NetworkConnection.isNetworkAvailable(getActivity())) {

            LogUtils.LOGV(LOG_TAG, "bulletinServiceCall");
            isPullToReferesh = isfrompulltorefresh;
            // When onCreate has already forced a first sync, the stored preference is not
            // consulted. Otherwise the preference string decides, for example "true" gives true.
            if (!isFirstSync) {
                isFirstSync = Boolean.parseBoolean(Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()));
            }
            SoapServiceManager manger = SoapServiceManager
                    .getInstance(getActivity());
            handler = manger.getCustomModule(toolId, mCompany
                            .getPID(), isFirstSync + "",
                    Preferences.getProfileLastSyncTime(mCompany.getPID(),
                            toolId, getActivity()),
                    getString(R.string.device_type), Preferences.getString(
                            Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()), getString(R.string.app_id), "",
                    this);

            // The flag is reset after dispatch, so a later pull-to-refresh sends "false" unless
            // the preference says otherwise.
            if (isFirstSync) {
                isFirstSync = false;
            }
        } else {
            // Offline: the spinner and the refresh indicator are stopped, so the UI does not stay
            // in a loading state.
            hideProgressBar();
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }


    }

    /**
     * One callback serves all three database requests, told apart by request code. A null result
     * skips the switch entirely; the progress bar is still hidden.
     */
    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {
        @Override
        public void onQueryResultsFailed(int requestCode, String message) {
            // Exceptions are caught and printed, so a failing dialog or view call here cannot
            // crash the callback.
            try {
                Utils.showDialog(getActivity(), message);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryCompleted(int requestCode, Object object) {
            hideProgressBar();
            if (object != null) {
                switch (requestCode) {
                    case Constants.FETCH_CUSTOM_MODULE: {
                    	LogUtils.LOGV(LOG_TAG, "FETCH_CUSTOM_MODULE");
                        if (object instanceof List) {
                            List<CustomModule> list = (List<CustomModule>) object;
                            // An empty read clears any earlier items. bindToListView then shows
                            // emptyMsg instead of a stale list.
                            if (list != null && list.size() > 0) {
                            	LogUtils.LOGV(LOG_TAG, "list not null");
                                if (list_CustomModules != null) {
                                    list_CustomModules.clear();
                                } else {
                                    list_CustomModules = new ArrayList<CustomModule>();
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    CustomModule customModule = list.get(i);
                                    list_CustomModules.add(customModule);
                                    LogUtils.LOGV(LOG_TAG, customModule.getTitle() + "<<>>" + customModule.getModifyDate() + customModule.getItemPublishedMessage());
                                }
                            } else {
                                if (list_CustomModules != null) {
                                    list_CustomModules.clear();
                                }
                            }
                            // The list is bound before the categories are read. On the first read
                            // catList is still null, so catName keeps its current value, "All" at
                            // the start.
                            bindToListView();
                            // The category read is chained after every item read, so the spinner
                            // always reflects the rows just loaded.
                            database_query_manager.fetchCustomModuleCategory(2005, dbQueryCallback, mCompany.getPID(), toolId);
                        } else
                        	LogUtils.LOGV(LOG_TAG, " else FETCH_CUSTOM_MODULE");
                    }
                    break;
                    case 2005: {
                        if (object instanceof List) {
                            List<BulletinCategory> list = (List<BulletinCategory>) object;
                            if (list != null && list.size() > 0) {
                                if (catList == null) {
                                    catList = new ArrayList<String>();
                                } else {
                                    catList.clear();
                                }
                                for (BulletinCategory bulletincategory : list) {
                                    // Each category id goes through Utils.getHtmlText before it
                                    // becomes a spinner entry.
                                    catList.add(Utils.getHtmlText(bulletincategory.id));
                                }

                                // "All" is inserted at index 0, so spinner position 0 shows every
                                // item and each category moves down one. For example, ids "News"
                                // and "Events" give ["All","News","Events"].
                                catList.add(0, "All");
                                catAdapter = new ArrayAdapter<>(getActivity(),
                                        R.layout.spinner_layout, catList);
                                spinnerCategory.setAdapter(catAdapter);

                            } else {
                                // With no categories, the spinner is hidden rather than showing
                                // only "All".
                                spinnerCategory.setVisibility(View.GONE);
                            }
                        } else {
                            spinnerCategory.setVisibility(View.GONE);
                        }
                    }
                    break;

                    case Constants.INSERT_CUSTOM_MODULE: {
                        // Fetch all custom modules from the database
                        showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
                        // A completed insert triggers a new read, which rebinds the list and
                        // reloads the categories.
                        fetchCustomModule();
                    }
                    break;
                    default:
                        break;
                }
            }
        }

    };

    private void fetchCustomModule() {
        database_query_manager.fetchCustomModule(Constants.FETCH_CUSTOM_MODULE,
                dbQueryCallback, mCompany.getPID(), toolId);

    }


    @Override
    public void onSuccess(Object message) {
        runnable = null;
        try {
            // server data Insert into database
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
            // The raw service response is converted into CustomModule objects for this company and
            // tool before anything is stored.
            List<CustomModule> listcCustomModule = CustomModule.collection(message, mCompany.getPID(), toolId, getActivity());
            // New rows are written to the database, and the list is refreshed only through the
            // INSERT_CUSTOM_MODULE completion.
            if (listcCustomModule != null && !listcCustomModule.isEmpty()) {
                isFirstSync = false;
                database_query_manager.insertOrReplaceCustomModules(Constants.INSERT_CUSTOM_MODULE, listcCustomModule, dbQueryCallback, getActivity());

            } else {
                // With no new rows: if items are already shown, a "no updates" toast appears;
                // otherwise the empty message is shown as a dialog.
                if (list_CustomModules != null && !list_CustomModules.isEmpty()) {

                    Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    hideProgressBar();
                    Utils.showDialog(getActivity(), emptyMsg);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onFailure(String message) {
        runnable = null;
        // Failures arriving after the fragment has detached are dropped, and so is the
        // refresh-indicator reset.
        if (getActivity() != null) {
            Utils.showCustomToast(getActivity(), message);
            mSwipeRefreshLayout.setRefreshing(false);
            LogUtils.LOGV(LOG_TAG, "onFailure");
            hideProgressBar();
        }
    }

    @Override
    public void onRunable(Runnable run) {
        runnable = run;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            hideKeyBoard();
            // The item is taken from the current adapter, so the position matches the filtered
            // list the user sees, not list_CustomModules.
            CustomModule bulletin = mBulletinAdapter.getItem(position);
            // When full-screen content is off, the details replace details_container inside this
            // activity and are added to the back stack so Back returns to the list. When it is on,
            // ContentDetailsActivity is started instead.
            if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView,
                    getActivity())) {
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(
                        R.id.details_container,
                        DetailsFragment.getInstance(
                                mCompany,
                                str_title,
                                str_title_img_url,
                                bulletin.getTitle(),
                                bulletin.getBulletinHTML(),
                                true,
                                "",
                                bulletin.getBulletinURL(),
                                bulletin.getIsContactUs(),
                                bulletin.getIsAlternatePhone(),
                                "",
                                "", isPrivateModule));
                ft.addToBackStack(null);
                ft.commit();
            } else {
                // The activity receives everything inside one Bundle under the key
                // "DetailContentBundle". The description and event dates are left empty, and
                // isBulletin is set to true.
                Intent in = new Intent(getActivity(),
                        ContentDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
                mBundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
                mBundle.putString(BundleUtils.KEY_TOOLS_IMG_URL,
                        str_title_img_url);
                mBundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE,
                        bulletin.getTitle());
                mBundle.putString(BundleUtils.KEY_HTML_CONTENT,
                        bulletin.getBulletinHTML());
                mBundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
                mBundle.putString(BundleUtils.KEY_DETAILS_SHARELINK,
                        bulletin.getBulletinURL());
                mBundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, bulletin.getIsAlternatePhone());
                mBundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, bulletin.getIsContactUs());
                mBundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, "");
                mBundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
                mBundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE,
                        isPrivateModule);
                mBundle.putBoolean("isBulletin", true);
                in.putExtra("DetailContentBundle", mBundle);
                getActivity().startActivity(in);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Utils.showToast(getActivity(), "Error");
            }
        }
    }

    /**
     * The adapter is rebuilt from list_CustomModules on each call. Callers are a completed
     * database read and each spinner selection after the first.
     */
    protected void bindToListView() {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            // clearCount is called for this company and tool before binding, whether or not there
            // are items.
            clearCount(mCompany.getPID(), toolId);
            if (list_CustomModules != null && !list_CustomModules.isEmpty()) {
                // The category name is taken at the spinner's selected position. For example,
                // position 2 in ["All","News","Events"] sets catName to "Events".
                int catPos = spinnerCategory.getSelectedItemPosition();
                if (catList != null) {
                    catName = catList.get(catPos);
                }

                if (catName.equalsIgnoreCase("All")) {

                    mBulletinAdapter = new CustomModuleAdapter(getActivity(),
                            list_CustomModules);
                    listview.setAdapter(mBulletinAdapter);
                    mBulletinAdapter.notifyDataSetChanged();
                    // Filtering with an empty query and "All" makes the new adapter show every
                    // item.
                    mBulletinAdapter.filter("", "All");

                } else {
                    ArrayList<CustomModule> tempList = new ArrayList<>();
                    for (int i = 0; i < list_CustomModules.size(); i++) {
                        CustomModule b = list_CustomModules.get(i);
                        // Categories match case-insensitively, so "events" and "Events" are the
                        // same category.
                        if (b.getCateName().equalsIgnoreCase(catName)) {
                            tempList.add(b);
                        }
                    }

                    if (tempList.size() > 0) {
                        mBulletinAdapter = new CustomModuleAdapter(getActivity(),
                                tempList);
                        listview.setAdapter(mBulletinAdapter);

                    } else {
                        // An empty adapter is still set, so items from the previous category
                        // disappear before the "No match" dialog appears.
                        mBulletinAdapter = new CustomModuleAdapter(getActivity(),
                                tempList);
                        listview.setAdapter(mBulletinAdapter);
                        Utils.showDialog(getActivity(),
                                "No match found in this category.");
                    }
                }
            } else {
                Utils.showDialog(getActivity(), emptyMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnable stops the pending request from running while the fragment is
        // paused.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            isRequestPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRequestPaused) {
            isRequestPaused = false;
            // The same runnable is posted again on the same handler once the fragment is back in
            // the foreground.
            handler.post(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending runnable is removed so a request cannot run after the fragment is destroyed.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

}
