/*
 * Shows one company's bulletins as a searchable list filtered by category, reading from the local
 * database and syncing it with the SOAP service. On create it either reads the stored bulletins
 * or, when none exist, starts a first sync; pull-to-refresh starts another sync. A sync result is
 * written to the database, and dbQueryCallback chains the database steps: insert, then fetch the
 * bulletins, then fetch their categories. The search box and the spinner both feed applyFilter,
 * which narrows the adapter by search text and category. A pending service runnable is removed on
 * pause, posted again on resume and removed on destroy.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.adapter.BulletinAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Bulletin;
import com.jalbevo.uspdhub.models.BulletinCategory;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bulletins tab: the company's bulletins from the local database, synced with the SOAP service,
 * with search text and a category spinner. A tap opens the bulletin-style details.
 */
public class BulletinFragments extends BaseFragment implements NetworkCallback<Object>,
        AdapterView.OnItemClickListener {

    /**
     * Every stored bulletin, unfiltered; set by the FETCH_BULLETINS result and copied into each
     * new adapter.
     */
    private List<Bulletin> list_bulletins;
    private BulletinAdapter mBulletinAdapter;
    private Spinner spinnerCategory;
    /**
     * Spinner labels with "All" at index 0, so a spinner position indexes this list directly.
     */
    private List<String> catList;
    /**
     * The selected category label; "All" in any case means no category filter.
     */
    private String catName = "All";
    /**
     * Handler returned by getBulletins; used together with runnable to cancel and repost the
     * pending request across pause and resume.
     */
    private Handler handler;
    /**
     * Set by onRunable and set back to null when the request succeeds or fails, so only a request
     * still pending is cancelled or reposted.
     */
    private Runnable runnable;
    /**
     * True only after onPause has removed a pending runnable, so onResume reposts it once.
     */
    private boolean isRequestPaused;

    /**
     * Everything onCreate reads back goes into the arguments, so the values are still there when
     * the system recreates the fragment.
     */
    public static BulletinFragments getInstance(Company company, String screenTitle, String titleImgUrl, String emptyMsg, String tabId) {
        BulletinFragments f = new BulletinFragments();
        Bundle b = new Bundle();
        b.putParcelable(BundleUtils.KEY_COMPANY, company);
        b.putString(BundleUtils.KEY_TOOLS_TITLE, screenTitle);
        b.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
        b.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        b.putString(BundleUtils.KEY_TOOLS_TOOLID, tabId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress bar is shown before any load. It is hidden when a sync or database result
        // arrives, or when there is no network.
        showProgreesBar();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
        }

        if (database_query_manager == null && getActivity() != null) {
            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        // Stored bulletins are shown from the database; with none, a first sync is requested.
        if (mCompany != null) {
            if (database_query_manager.isBulletinsExits(mCompany.getPID())) {
                fetchBulletins();
            } else {
                isFirstSync = true;
                // false marks this as a request that did not come from a swipe, so
                // isPullToReferesh is false for it.
                bulletinServiceCall(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means there is no parent to inflate into, so no view is created and
        // findViews is skipped.
        if (container == null) {
            return null;
        }
        // The custom-module list layout has exactly this screen's views: header, search,
        // category spinner and a pull-to-refresh list.
        View view = inflater.inflate(R.layout.fragment_custom_module, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View rootView) {
        findViewInBaseFragment(rootView);
        setSearchView();
        setHederTitle(str_title, str_title_img_url);
        spinnerCategory = (Spinner) rootView.findViewById(R.id.spinnerCategory);
        // Shown once the categories are fetched.
        spinnerCategory.setVisibility(View.GONE);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // searchText is kept in a field because applyFilter also runs from the spinner and
                // after each reload, not only while typing.
                searchText = edt_search.getText().toString();
                applyFilter();
            }
        });
        listview.setOnItemClickListener(this);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting the adapter also selects "All" (position 0), which shows every bulletin.
                catName = catList.get(position);
                applyFilter();
                // The no-match notice appears only when a real category (position above 0) leaves
                // the filtered adapter empty; choosing "All" never shows it.
                if (position > 0 && mBulletinAdapter != null && mBulletinAdapter.isEmpty()) {
                    Utils.showDialog(getActivity(), "No match found in this category.");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A refresh starts a new sync with isPullToReferesh set to true.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bulletinServiceCall(true);
            }
        });
    }

    private void bulletinServiceCall(boolean isSwipeRefresh) {
        // With no network the request is skipped, and the refresh indicator, toast and progress
        // bar are settled at once.
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            isPullToReferesh = isSwipeRefresh;
            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
            // The sync is incremental per company and tool: the first-sync flag and last sync time
            // from Preferences go with the request. This fragment receives the request's
            // onSuccess, onFailure and onRunable calls.
            handler = soapServiceManager.getBulletins(mCompany.getPID(),
                    getString(R.string.tablet_name),
                    Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()),
                    Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()),
                    Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),
                    getString(R.string.device_type),
                    Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()),
                    getString(R.string.app_id),
                    this);
        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            hideProgressBar();
        }
    }

    private void fetchBulletins() {
        // Runs asynchronously: the list arrives in dbQueryCallback under request code
        // FETCH_BULLETINS.
        database_query_manager.fetchBulletins(Constants.FETCH_BULLETINS, dbQueryCallback, mCompany.getPID());
    }

    @Override
    public void onSuccess(Object object) {
        // The request has finished, so no runnable remains to cancel or repost.
        runnable = null;
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
            // Converts the service response into Bulletin objects, using the company PID and tool
            // id.
            List<Bulletin> bulletins = Bulletin.collection(object, mCompany.getPID(), toolId, getActivity());
            // There are three outcomes. New bulletins are stored. No new bulletins while a list is
            // already shown gives a no-updates toast. No new bulletins and nothing shown gives the
            // empty message.
            if (bulletins != null && !bulletins.isEmpty()) {
                isFirstSync = false;
                // Stored first; the insert result (3004) reloads the list from the database.
                database_query_manager.insertOrReplaceBulletins(Constants.INSERT_BULLETINS, bulletins, dbQueryCallback, getActivity());
            } else if (list_bulletins != null && !list_bulletins.isEmpty()) {
                Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
            } else {
                Utils.showDialog(getActivity(), emptyMsg);
            }
        } catch (Exception e) {
            // Any exception from parsing or from the UI calls is only logged, and the list stays
            // as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        runnable = null;
        // A detached fragment skips the UI updates, since getActivity() would return null.
        if (getActivity() != null) {
            Utils.showCustomToast(getActivity(), errorMessage);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }
    }

    @Override
    public void onRunable(Runnable run) {
        // Kept so that onPause can remove it from handler and onResume can post it again.
        runnable = run;
    }

    /**
     * One callback serves all three database requests, told apart by requestCode, so each result
     * can start the next step.
     */
    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {
        @Override
        public void onQueryResultsFailed(int requestCode, String errorMessage) {
            try {
                Utils.showDialog(getActivity(), errorMessage);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryCompleted(int requestCode, Object object) {
            hideProgressBar();
            // A null result ends the chain; only the progress bar is hidden.
            if (object == null) {
                return;
            }
            try {
                switch (requestCode) {
                    // Bulletins were inserted or replaced
                    case Constants.INSERT_BULLETINS:
                        // After the insert, the list is reloaded from the database rather than
                        // from the parsed response, so it also includes bulletins stored earlier.
                        showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
                        fetchBulletins();
                        break;

                    // Stored bulletins were fetched; their categories are fetched next
                    case Constants.FETCH_BULLETINS:
                        if (object instanceof List) {
                            // Copied, so later changes to the returned list cannot alter
                            // list_bulletins.
                            list_bulletins = new ArrayList<Bulletin>((List<Bulletin>) object);
                            bindToListView();
                            // Categories are fetched only after the adapter is bound, so the
                            // filtering triggered by bindCategories has an adapter to work on.
                            database_query_manager.fetchBulletinsCategory(Constants.FETCH_BULLETIN_CATEGORY, dbQueryCallback, mCompany.getPID());
                        }
                        break;

                    case Constants.FETCH_BULLETIN_CATEGORY:
                        bindCategories(object);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * "All" goes first, so spinner position 0 means no category filter. As in the custom-module
     * tab, a category's id holds its name.
     */
    private void bindCategories(Object object) {
        // An empty or non-list result hides the spinner and resets the filter to "All", so a
        // category chosen earlier stops hiding bulletins.
        if (object instanceof List && !((List<BulletinCategory>) object).isEmpty()) {
            catList = new ArrayList<String>();
            catList.add("All");
            for (BulletinCategory category : (List<BulletinCategory>) object) {
                // Example: categories with ids "News" and "Events" give the labels "All", "News",
                // "Events", at positions 0, 1 and 2.
                catList.add(Utils.getHtmlText(category.id));
            }
            // Rebuilt on every load, so the labels always follow the stored categories.
            spinnerCategory.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, catList));
            spinnerCategory.setVisibility(View.VISIBLE);
        } else {
            catName = "All";
            applyFilter();
            spinnerCategory.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter filters the list it is given in place, so it gets a copy and list_bulletins
     * keeps every bulletin.
     */
    protected void bindToListView() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Showing the list clears the unread count for this company and tool, even when the list
        // turns out empty.
        clearCount(mCompany.getPID(), toolId);
        if (list_bulletins == null || list_bulletins.isEmpty()) {
            // With no bulletins, any earlier adapter stays in place and the empty message is
            // shown.
            Utils.showDialog(getActivity(), emptyMsg);
            return;
        }
        mBulletinAdapter = new BulletinAdapter(getActivity(), new ArrayList<Bulletin>(list_bulletins));
        listview.setAdapter(mBulletinAdapter);
        // Reapplies the current search text and category to the new adapter, so a reload keeps the
        // user's filter.
        applyFilter();
    }

    /**
     * Applies the search text within the chosen category. The adapter's text filter ignores the
     * category when the text is empty, so an empty search filters by category alone.
     */
    private void applyFilter() {
        if (mBulletinAdapter == null) {
            return;
        }
        // Example: with an empty search and "All" selected, filterByCategory gets ""; with search
        // "fair" and "News", filter gets ("fair", "News").
        if (searchText.equals("")) {
            mBulletinAdapter.filterByCategory(catName.equalsIgnoreCase("All") ? "" : catName);
        } else {
            mBulletinAdapter.filter(searchText, catName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyBoard();
        // The position refers to the filtered adapter, so the bulletin is read from
        // mBulletinAdapter, not from list_bulletins.
        lastClcikedItemPos = position;
        Bulletin bulletin = mBulletinAdapter.getItem(position);
        // Bulletin-style details (contact and alternate-phone buttons) in the pane, or full screen
        // when the content-full-screen setting is on.
        if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity())) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.details_container, DetailsFragment.getInstance(mCompany, str_title, str_title_img_url,
                    bulletin.getTitle(), bulletin.getBulletinHTML(), true, "", bulletin.getUrl(),
                    bulletin.getIsContactUs(), bulletin.getIsAlternatePhone(), "", "", false));
            // Added to the back stack, so Back returns from the details to this list.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
            bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
            bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
            bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, bulletin.getTitle());
            bundle.putString(BundleUtils.KEY_HTML_CONTENT, bulletin.getBulletinHTML());
            bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
            bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, bulletin.getUrl());
            // The alternate-phone and contact-us flags travel as strings, as the Bulletin getters
            // return them.
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, bulletin.getIsAlternatePhone());
            bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, bulletin.getIsContactUs());
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, "");
            bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
            bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, false);
            bundle.putBoolean("isBulletin", true);
            intent.putExtra("DetailContentBundle", bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a request still pending, whose runnable no result has cleared yet, is removed and
        // marked for reposting.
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
            // Posts the same runnable again; handler is not null here because isRequestPaused is
            // set only when handler was present.
            handler.post(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending request so it cannot run after the fragment is destroyed; no flag is
        // set, since no resume follows.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
