/*
 * Loads the company's surveys from the local database when some are stored, otherwise from the
 * SOAP service. Network results go through the database: onSuccess inserts them, the insert result
 * triggers fetchSurveys, and the fetch result fills list_surveys and binds the list. The service
 * returns a Handler and hands its pending Runnable to onRunable; onPause removes that runnable and
 * onResume posts it again, so a reply is not handled while paused. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy. The search text is kept, so each new bind
 * applies the same filter again.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.adapter.SurveyListAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Surveys;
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
import java.util.Comparator;
import java.util.List;

/**
 * Surveys tab: the company's surveys with their status, from the local database or the SOAP
 * service. A tap on a survey not yet completed opens its questions; when the questions screen
 * closes (custom.intent.action.surveyback) the list is fetched again, since the status changed.
 */
public class SurveyFragment extends BaseFragment implements NetworkCallback<Object>,
        AdapterView.OnItemClickListener {

    /**
     * The last list read from the database, sorted in place when display order type 2 is used; the
     * adapter gets a copy.
     */
    private List<Surveys> list_surveys;
    private SurveyListAdapter mSurveyAdapter;
    private int displayOrderType;
    /**
     * Returned by the service call and paired with the runnable from onRunable, so a pending reply
     * can be paused and resumed.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Set only when onPause removed a pending runnable; onResume reposts it and clears the flag.
     */
    private boolean isRequestPaused;

    /**
     * Fetches from the network as a normal load, not a pull-to-refresh.
     */
    private final BroadcastReceiver surveyBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            surveyServiceCall(false);
        }
    };

    public static SurveyFragment getInstance(Company company, String screenTitle, String titleImgUrl, String emptyMsg, int displayOrderType) {
        SurveyFragment f = new SurveyFragment();
        Bundle b = new Bundle();
        b.putParcelable(BundleUtils.KEY_COMPANY, company);
        b.putString(BundleUtils.KEY_TOOLS_TITLE, screenTitle);
        b.putString(BundleUtils.KEY_TOOLS_IMG_URL, titleImgUrl);
        b.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        b.putInt(BundleUtils.KEY_TOOLS_DISPAY_ORDER_TYPE, displayOrderType);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before any data is requested; the network and database callbacks hide it again.
        showProgreesBar();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
            displayOrderType = bundle.getInt(BundleUtils.KEY_TOOLS_DISPAY_ORDER_TYPE);
        }
        // Passed to clearCount together with the company PID when the list is bound.
        toolId = "SurveysTab";

        // The base fragment may already hold a database manager; one is only created when it is
        // still missing.
        if (database_query_manager == null && getActivity() != null) {
            database_query_manager = DatabaseQueryManager.getInstance(getActivity());
        }

        // Without a company nothing is loaded, but the receiver below is still registered.
        if (mCompany != null) {
            // If surveys are already stored, they are shown from the database without a network
            // call.
            if (database_query_manager.isSurveys(mCompany.getPID())) {
                fetchSurveys();
            } else {
                surveyServiceCall(false);
            }
        }

        // The questions screen lies over this one in the same container, so this fragment stays
        // alive and listens until it is destroyed.
        getActivity().registerReceiver(surveyBackReceiver, new IntentFilter(surveyQuestionFragment.ACTION_SURVEYBACK_INTENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built.
        if (container == null) {
            return null;
        }
        // Same views as the updates list: header, search and a pull-to-refresh list.
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        findViews(view);
        return view;
    }

    private void findViews(View view) {
        findViewInBaseFragment(view);
        setSearchView();
        setHederTitle(str_title, str_title_img_url);
        listview.setOnItemClickListener(this);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in the field so bindToListView can apply the same filter again after a
                // reload.
                searchText = edt_search.getText().toString();
                if (mSurveyAdapter != null) {
                    mSurveyAdapter.filter(searchText);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so the request is marked as a pull-to-refresh.
                surveyServiceCall(true);
            }
        });
    }

    private void surveyServiceCall(boolean isSwipeRefresh) {
        // isPullToReferesh is set only when a request is actually sent; offline, the spinner and
        // progress bar stop and a toast is shown.
        if (NetworkConnection.isNetworkAvailable(getActivity())) {
            isPullToReferesh = isSwipeRefresh;
            SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
            // The reply comes back to onSuccess or onFailure on this fragment.
            handler = soapServiceManager.getSurveys(mCompany.getPID(),
                    Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()),
                    getString(R.string.device_type),
                    getString(R.string.app_id),
                    Installation.id(getActivity()),
                    this);
        } else {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            Utils.showCustomToast(getActivity(), getString(R.string.no_network_connection));
            hideProgressBar();
        }
    }

    private void fetchSurveys() {
        // The rows come back to dbQueryCallback with request code FETCH_SURVEYS.
        database_query_manager.fetchSurveys(Constants.FETCH_SURVEYS, dbQueryCallback, mCompany.getPID());
    }

    @Override
    public void onSuccess(Object object) {
        // The reply has arrived, so there is nothing left for onPause to cancel.
        runnable = null;
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
            List<Surveys> surveys = Surveys.collection(object);
            if (surveys != null && !surveys.isEmpty()) {
                // Stored first; the insert result (3008) reloads the list from the database.
                database_query_manager.insertOrReplaceSurevys(Constants.INSERT_SURVEYS, surveys, dbQueryCallback);
            } else if (list_surveys != null && !list_surveys.isEmpty()) {
                Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
            } else {
                Utils.showDialog(getActivity(), emptyMsg);
            }
        } catch (Exception e) {
            // A parse or database error here only prints the stack trace; whatever list is shown
            // stays.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // Clears the pending runnable, as in onSuccess; the UI is only touched while an activity
        // is attached.
        runnable = null;
        if (getActivity() != null) {
            Utils.showCustomToast(getActivity(), errorMessage);
            mSwipeRefreshLayout.setRefreshing(false);
            hideProgressBar();
        }
    }

    @Override
    public void onRunable(Runnable run) {
        // The service hands over the runnable it will run to deliver the reply; onPause and
        // onResume use it.
        runnable = run;
    }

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
            // A null result only hides the progress bar and leaves the list as it is.
            if (object == null) {
                return;
            }
            try {
                switch (requestCode) {
                    // Surveys were inserted or replaced
                    case Constants.INSERT_SURVEYS:
                        fetchSurveys();
                        break;

                    // Stored surveys were fetched
                    case Constants.FETCH_SURVEYS:
                        if (object instanceof List) {
                            // Copied so that sorting and later changes do not touch the list the
                            // database returned.
                            list_surveys = new ArrayList<Surveys>((List<Surveys>) object);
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

    /**
     * Display order type 2 orders the surveys by their item order number; otherwise the stored
     * order is kept. The adapter filters the list it is given in place, so it gets a copy.
     */
    protected void bindToListView() {
        mSwipeRefreshLayout.setRefreshing(false);
        clearCount(mCompany.getPID(), toolId);
        // With no surveys the empty message is shown and the old adapter, if any, stays on the
        // list view.
        if (list_surveys == null || list_surveys.isEmpty()) {
            Utils.showDialog(getActivity(), emptyMsg);
            return;
        }
        if (displayOrderType == 2) {
            // Sorts list_surveys itself, in ascending order number.
            Collections.sort(list_surveys, byOrderNumber);
        }
        // The adapter filters its own list in place, so it gets a copy and list_surveys keeps
        // every survey.
        mSurveyAdapter = new SurveyListAdapter(getActivity(), new ArrayList<Surveys>(list_surveys));
        listview.setAdapter(mSurveyAdapter);
        // A search typed before the reload is applied again to the new adapter.
        if (!searchText.equals("")) {
            mSurveyAdapter.filter(searchText);
        }
    }

    static final Comparator<Surveys> byOrderNumber = new Comparator<Surveys>() {
        @Override
        public int compare(Surveys lhs, Surveys rhs) {
            // Compared as Integer values in ascending order, so order 2 comes before 10.
            return Integer.valueOf(lhs.getItemOrderNumber()).compareTo(Integer.valueOf(rhs.getItemOrderNumber()));
        }
    };

    /**
     * Completed surveys (status "3") are not opened again, as for surveys opened from a
     * notification. The questions screen goes over this list in the details pane, on the back
     * stack.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyBoard();
        // Stored even when the survey turns out to be completed and does not open.
        lastClcikedItemPos = position;
        // Taken from the adapter because the position refers to the filtered rows, not to
        // list_surveys.
        Surveys survey = mSurveyAdapter.getItem(position);
        if (survey.getSurveyStatus().equalsIgnoreCase("3")) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The screen title is passed twice: once as the header and again as the last argument.
        ft.replace(R.id.details_container, surveyQuestionFragment.getInstance(str_title, str_title_img_url,
                survey.getSurveyID(), survey.getSurveyName(), survey.getSurveyStatus(), survey.getThanksMessage(), str_title));
        // Back returns to this list; when the questions screen closes, the broadcast makes this
        // list fetch again.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a request still waiting for its reply is paused, and the flag records that for
        // onResume.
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
            // Reposts the same runnable on the same handler, so the paused reply is still
            // delivered.
            handler.post(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; this fragment stays registered for its whole
        // life.
        getActivity().unregisterReceiver(surveyBackReceiver);
        if (handler != null && runnable != null) {
            // Drops a reply still pending, so no callback runs after the fragment is destroyed.
            handler.removeCallbacks(runnable);
        }
    }
}
