/*
 * Shows a company's updates in a searchable, pull-to-refresh list, backed by a local database and
 * a SOAP service. On creation it reads its arguments, then either loads stored updates from the
 * database or, when none are stored, requests them from the service. A non-empty service reply is
 * written to the database, and that insert's completion starts a database fetch whose rows are
 * copied into list_updates and bound to the adapter. The handler and runnable from the service
 * call are kept so a pending request can be removed on pause and posted again on resume. Tapping
 * an item replaces the details container with a DetailsFragment.
 */
package com.jalbevo.uspdhub.fragments;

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

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.adapter.UpdateAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Update;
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
import java.util.Locale;

public class UpdateFragments extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = UpdateFragments.class.getSimpleName();

    private UpdateAdapter mUpdateAdapter;

    /**
     * The same list object is handed to UpdateAdapter on the first bind; later fetches clear and
     * refill it rather than replace it, so the adapter is given no new list.
     */
    private List<Update> list_updates;

    /**
     * Set from each getUpdates call and stays null until the first network request is made.
     */
    private Handler handler;

    /**
     * Set through onRunable and reset to null on success or failure, so a non-null value marks a
     * request the callback has not yet answered.
     */
    private Runnable runnable;

    /**
     * Becomes true only when onPause removed a pending runnable; onResume resets it after posting
     * that runnable again.
     */
    private boolean isRequestPaused;

    /**
     * Packs the arguments under the BundleUtils keys that onCreate reads back, so both sides must
     * keep using the same keys.
     */
    public static UpdateFragments getInstance(Company company, String screenTitle, String titleImgUrl, String emptyMsg, String tabId) {
        UpdateFragments f = new UpdateFragments();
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

        // Shown before any load starts; the database and network callbacks hide it once a result
        // or error arrives.
        showProgreesBar();

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);
        }

        /*  Instantiate DatabaseQueryManager  */
        if (database_query_manager == null && getActivity() != null) {
            // Created only when no manager is set yet and the fragment has an activity to pass in.
            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        // With no company or no database manager nothing is loaded, and the progress bar shown
        // above is not hidden here.
        if ((mCompany != null) && (database_query_manager != null)) {
            if (database_query_manager.isUpdatesExist(mCompany.getPID())) {
                fetchUpdates();
            } else {
                // Marks a first sync before the network request; onSuccess resets it once updates
                // arrive.
                isFirstSync = true;
                updateServiceCall(false);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null gives the fragment no view, and Android then skips onViewCreated, so the
        // listeners below are never attached.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_update, container, false);

        findViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A swipe goes through initiateRefresh to updateServiceCall(true), which records that the
        // request came from a pull.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUpdateAdapter != null) {
                    // Lowercased with the default locale and passed to the adapter after every
                    // edit, including when the box is emptied.
                    String text = edt_search.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    mUpdateAdapter.filter(text);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts again only a request that onPause cancelled, so a request that already finished is
        // not repeated.
        if (isRequestPaused) {
            isRequestPaused = false;
            handler.post(runnable);
        }
    }

    /**
     * Initiates a refresh of the content.
     */
    protected void initiateRefresh() {
        Log.i(LOG_TAG, "initiateRefresh");
        // true marks the request as a pull-to-refresh, unlike the first-sync call from onCreate.
        updateServiceCall(true);
    }

    private void findViews(View view) {
        findViewInBaseFragment(view);

        setSearchView();

        // Uses str_title and str_title_img_url, which onCreate has already read from the
        // arguments.
        setHederTitle(str_title, str_title_img_url);

        listview.setOnItemClickListener(this);
    }

    private void updateServiceCall(boolean isSwipeReferesh) {

        // Offline, no request is sent: the refresh spinner stops, a toast is shown and the
        // progress bar is hidden.
        if (NetworkConnection.isNetworkAvailable(getActivity())) {

            isPullToReferesh = isSwipeReferesh;

            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());

            // The handler replaces any earlier one; the first-sync flag and last-sync time are
            // looked up per company PID and tool id.
            handler = soapServiceManager.getUpdates(mCompany.getPID(),
                    getString(R.string.tablet_name),
                    Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()),
                    Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()),
                    Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()),
                    getString(R.string.device_type),
                    Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    Installation.id(getActivity()),
                    getString(R.string.app_id),
                    updatesNetworkCallback);
        } else {

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
            hideProgressBar();
        }
    }

    /**
     * Runs asynchronously; the rows come back in dbQueryCallback.onQueryCompleted under the
     * FETCH_UDATES tag.
     */
    private void fetchUpdates() {
        // 2007: request code for fetching stored updates
        database_query_manager.fetchUpdates(Constants.FETCH_UDATES, dbQueryCallback, mCompany.getPID());
    }

    NetworkCallback<Object> updatesNetworkCallback = new NetworkCallback<Object>() {
        @Override
        public void onSuccess(Object object) {
            // Cleared first so a later onPause does not cancel or flag a request that has already
            // answered.
            UpdateFragments.this.runnable = null;
            try {
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
                // Turns the raw service reply into Update objects for this company and tool.
                List<Update> updates = Update.collection(object, mCompany.getPID(), toolId, getActivity());
                if (updates != null && !updates.isEmpty()) {
                    // The insert reports back as INSERT_UPDATES, which triggers a database fetch,
                    // so the list is always rebuilt from stored rows.
                    isFirstSync = false;

                    /*    Trigger DB Insert OR Replace Query    */
                    database_query_manager.insertOrReplaceUpdates(Constants.INSERT_UPDATES,
                            updates,
                            dbQueryCallback,
                            getActivity());

                } else {
                    // An empty reply only shows a toast when updates are already listed; with
                    // nothing listed it shows the empty-message dialog.
                    if (list_updates != null && !list_updates.isEmpty()) {
                        Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        hideProgressBar();
                        Utils.showDialog(getActivity(), emptyMsg);
                    }
                }
            } catch (Exception e) {
                // Any exception here is printed and swallowed, so the callback never throws back
                // to the service code.
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable run) {
            // Keeps the runnable so onPause and onDestroy can remove it from the handler.
            UpdateFragments.this.runnable = run;
        }

        @Override
        public void onFailure(String errorMessge) {
            UpdateFragments.this.runnable = null;
            try {
                Utils.showCustomToast(getActivity(), errorMessge);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    DbQueryCallback<Object> dbQueryCallback = new DbQueryCallback<Object>() {

        @Override
        public void onQueryResultsFailed(int requestTag, String errorMessage) {
            try {
                // A failed query shows its message in a dialog and stops both spinners.
                Utils.showDialog(getActivity(), errorMessage);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryCompleted(int returnTag, Object object) {

            try {
                hideProgressBar();

                // A null result ends here after hiding the progress bar, leaving the list as it
                // was.
                if (object == null) {
                    return;
                }
                switch (returnTag) {
                    // Updates were inserted or replaced
                    case Constants.INSERT_UPDATES:
                        // Sequence for a fresh sync: toast here, then fetchUpdates, then the
                        // FETCH_UDATES branch below, then bindToListView.
                        showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
                        fetchUpdates();
                        break;

                    // Stored updates were fetched
                    case Constants.FETCH_UDATES:
                        if (object instanceof List) {
                            List<Update> list = (List<Update>) object;

                            // Example: with 3 updates listed and 5 rows fetched, the list is
                            // cleared to 0 and then refilled to 5, keeping the same list object.
                            if (list != null && !list.isEmpty()) {
                                if (list_updates != null) {
                                    list_updates.clear();
                                } else {
                                    list_updates = new ArrayList<Update>();
                                }

                                for (int i = 0, len = list.size(); i < len; i++) {
                                    Update childObj = list.get(i);
                                    list_updates.add(childObj);
                                }

                            } else {
                                // An empty fetch empties the list and refreshes any adapter so old
                                // rows disappear.
                                if (list_updates != null) {
                                    list_updates.clear();
                                }
                                if (mUpdateAdapter != null) {
                                    mUpdateAdapter.notifyDataSetChanged();
                                }
                            }
                            // Runs for empty and non-empty fetches alike; bindToListView itself
                            // handles the empty case.
                            bindToListView();
                        }
                        break;

                    default:

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    protected void bindToListView() {
        try {
            // Runs on every bind, before the empty check below.
            clearCount(mCompany.getPID(), toolId);
            mSwipeRefreshLayout.setRefreshing(false);

            // An empty or never-created list shows a toast and leaves the adapter untouched.
            if (list_updates == null || list_updates.isEmpty()) {
                Utils.showCustomToast(getActivity(), "Unknown error.");
                return;
            }

            // The first non-empty bind creates the adapter and sets it on the list view; later
            // binds only notify it.
            if (mUpdateAdapter != null) {
                mUpdateAdapter.notifyDataSetChanged();
            } else {
                mUpdateAdapter = new UpdateAdapter(getActivity(), list_updates);
                listview.setAdapter(mUpdateAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        hideKeyBoard();

        lastClcikedItemPos = pos;
        // The item is read through the adapter, not from list_updates, using the tapped position.
        Update update = mUpdateAdapter.getItem(pos);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Opens the details screen with the tapped update's fields; addToBackStack lets Back
        // return to this list.
        ft.replace(R.id.details_container,
                DetailsFragment.getInstance(mCompany,
                        str_title,
                        str_title_img_url,
                        update.getTitle(),
                        update.getUpdateHTML(),
                        false, update.getDescription(),
                        update.getUrl(),
                        update.getIsContactUs(),
                        update.getIsCall(),
                        "",
                        "", false));
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only a request that is still pending and flags it so onResume can post it again.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            isRequestPaused = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending request without flagging it, since the fragment will not resume.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
