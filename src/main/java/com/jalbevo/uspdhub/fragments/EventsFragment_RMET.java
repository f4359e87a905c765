/*
 * Shows a company's events as a scrolling list or as a month grid, and lets the user switch views,
 * move between months, search the list and open an event's details. On creation it reads events
 * from the local database when some exist for the company PID; otherwise it asks the SOAP service.
 * Service results are written to the database through insertOrReplaceEvents, and the completed
 * insert triggers a fresh database read. Each read stores the events in list_events and spreads
 * them into map, keyed by MM/dd/yyyy day strings, for the grid. It then binds the list, either in
 * full or for the day picked in the grid (selectedGridDate). The pending network Runnable handed
 * back through onRunable is removed in onPause and posted again in onResume, so a request does not
 * run while the fragment is paused.
 */
package com.jalbevo.uspdhub.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.adapter.CalendarAdapter;
import com.jalbevo.uspdhub.adapter.EventListAdapter;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own click listener twice over: onItemClick handles taps on calendar grid
 * cells, and onClick handles the list/calendar toggle button.
 */
public class EventsFragment_RMET extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Equals 24 × 60 × 60 × 1000. splitEvents adds it to a Date to step one day at a time from an
     * event's start toward its end.
     */
    private static final long DAY_MILLISEC = 86400000L;
    private static final String LOG_TAG = EventsFragment_RMET.class.getSimpleName();

    /**
     * Starts false, but onCreate replaces it from the app id or a preference. showListView and
     * showCalendarView then keep it matched to the view on screen, and eventsServiceCall uses it
     * to choose between the calendar request and the list request.
     */
    private boolean isCalendarView = false;

    /**
     * The month the grid displays. It starts at the current moment in findViews, setNextMonth and
     * setPreviousMonth move it, and the same object is passed to CalendarAdapter in onViewCreated.
     */
    public Calendar month;
    public CalendarAdapter calendar_adapter;
    public Handler handler;
    public ArrayList<String> items;
    public Calendar itemmonth;

    private TextView tv_title, txEventcalTitle;
    private GridView gridview_calendar;
    /**
     * Null until the first non-empty database read. After that, each day key maps to every event
     * whose span touches that day, so one event can appear under several keys.
     */
    private HashMap<String, List<Event>> map;

    /**
     * The most recent full result of a FETCH_EVENTS read. The toggle rebinds it to the list, and
     * an empty network result checks it to choose between a "no updates" toast and the
     * empty-message dialog.
     */
    private List<Event> list_events;
    private View viewList, viewCalHeader, viewWeekDays;
    private ImageView imgToolsSmall;
    private ImageButton imgBtnListCalView;

    /**
     * Date string sent with the calendar-mode request. It starts at now and is recomputed from
     * month on every month change, so the service is asked for the month being shown.
     */
    private String mCurrentMonthDate = Utils.getCurrentDate(); //MM/dd/yyyy hh:mm:ss aa
    /**
     * An empty string means no grid day is chosen, so a database read binds every event to the
     * list. Otherwise only that day's events are bound. The toggle button resets it.
     */
    private String selectedGridDate = "";  // did calendar date clicked.
    private EventListAdapter eventListAdapter;


    private int mShortAnimationDuration;

    /**
     * Handler returned by the service call that will run the request. Together with runnable and
     * isRequestPaused, it lets onPause cancel a queued request and onResume post it again.
     */
    private Handler networkCallhandler;
    private Runnable runnable;
    private boolean isRequestPaused;

    /**
     * Packs the arguments into the fragment's Bundle under the keys onCreate reads back. The
     * calendar flag uses the literal key "isCalendarView", so both places must keep the same
     * string.
     */
    static public EventsFragment_RMET getInstance(Company company, String str_title, String str_title_img_url, boolean isCalendarView, String emptyMsg, String toolid) {
        EventsFragment_RMET eventsFragment = new EventsFragment_RMET();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
        bundle.putBoolean("isCalendarView", isCalendarView);
        bundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
        bundle.putString(BundleUtils.KEY_TOOLS_TOOLID, toolid);
        eventsFragment.setArguments(bundle);

        return eventsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Everything in onCreate depends on arguments; a fragment created without getInstance
            // loads nothing.
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // This changes the process-wide default locale. The SimpleDateFormat objects in this
            // class are built without a locale, so they parse AM/PM markers with US symbols, and
            // the search text is lowercased with US rules.
            Locale.setDefault(Locale.US);
            // The progress bar stays up until a network or database callback, or the no-network
            // branch of eventsServiceCall, hides it.
            showProgreesBar();
            if (getArguments() != null) {
                Bundle bundle = getArguments();
                mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
                str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
                str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
                isCalendarView = bundle.getBoolean("isCalendarView");
                emptyMsg = bundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
                toolId = bundle.getString(BundleUtils.KEY_TOOLS_TOOLID);

                // The flag from the Bundle is always replaced here. App id "21" forces the list
                // view; any other app shows the calendar unless the IS_ListView preference is
                // true.
                if (getString(R.string.app_id).equalsIgnoreCase("21")) {
                    isCalendarView = false;
                } else {
                    isCalendarView = !Preferences.getBoolean(Preferences.PrefType.IS_ListView, getActivity());
                }

            }
            if (database_query_manager == null && getActivity() != null) {
                database_query_manager = DatabaseQueryManager.getInstance(getActivity());
            }

            // Events already stored for this company PID are read from the database. Otherwise the
            // fragment marks a first sync and requests events from the service in whichever mode
            // was chosen above.
            if (mCompany != null && database_query_manager != null && database_query_manager.isEventsExits(mCompany.getPID())) {
                fetchEvents();
            } else {
                isFirstSync = true;
                eventsServiceCall(false, isCalendarView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container, no layout is inflated and findViews never runs, so none of the view
        // fields are set.
        if (container == null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_events, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // map may still be null here if no database read has finished yet. bindToCalnderView later
        // hands the adapter a filled map through setMap.
        calendar_adapter = new CalendarAdapter(getActivity(), month, map);
        gridview_calendar.setAdapter(calendar_adapter);
        handler = new Handler();
        // Posting, rather than calling directly, runs calendarUpdater on a later pass of the main
        // loop, after the view has been attached.
        handler.post(calendarUpdater);


        // The title image is only requested when a URL is present.
        if (!str_title_img_url.equalsIgnoreCase(""))
            ImageLoader.getInstance().displayImage(str_title_img_url, imgToolsSmall, Utils.configureOptions());
        txEventcalTitle.setText(Utils.getHtmlText(str_title));
        txEventcalTitle.setTextColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));

    }

    @Override
    public void onResume() {
        super.onResume();
        // This only happens when onPause removed a queued request; that request is posted again on
        // the same handler the service returned.
        if (isRequestPaused) {
            isRequestPaused = false;
            networkCallhandler.post(runnable);
        }
    }

    private void findViews(View view) {
        // The base fragment's views are set up first. listview, mSwipeRefreshLayout and
        // edt_search, which are used below, are not assigned in this class.
        findViewInBaseFragment(view);
        setSearchView();
        viewList = view.findViewById(R.id.ll_event_list);
        viewCalHeader = view.findViewById(R.id.relativelayou_cal_header);
        viewWeekDays = view.findViewById(R.id.ll_days);

        // itemmonth starts as an independent copy of month, so later changes to month do not move
        // it.
        month = Calendar.getInstance();
        itemmonth = (Calendar) month.clone();
        gridview_calendar = (GridView) view.findViewById(R.id.gridview);
        tv_title = (TextView) view.findViewById(R.id.textView_date_title);
        imgToolsSmall = (ImageView) view.findViewById(R.id.imageView_common_title);
        txEventcalTitle = (TextView) view.findViewById(R.id.textView_common_title);
        imgBtnListCalView = (ImageButton) view.findViewById(R.id.imgBtn_list_cal_view);
        imgBtnListCalView.setOnClickListener(this);
        // Title shows the full month name and a four-digit year of month.
        tv_title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
        items = new ArrayList<String>();

        RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only recomputes the month and redraws; unlike the next button, it
                // never starts a network request.
                setPreviousMonth();
                refreshCalendar();
            }
        });
        RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });
        gridview_calendar.setOnItemClickListener(this);

        // The tap opens details either inside this screen or full-screen, depending on the
        // IsContentFullScreenView preference.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyBoard();
                // The item comes from eventListAdapter, the adapter currently set on listview. Its
                // position therefore follows any search filter applied to it.
                Event item = (Event) eventListAdapter.getItem(position);
                if (!Preferences.getBoolean(Preferences.PrefType.IsContentFullScreenView, getActivity())) {
                    // lastClcikedItemPos is recorded only on the in-screen path, where
                    // DetailsFragment is added over details_container and put on the back stack so
                    // Back removes it.
                    lastClcikedItemPos = position;
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.details_container, DetailsFragment.getInstance(mCompany, str_title, str_title_img_url, item.getTitle(), item.getEventHtml(),
                            false, item.getDescription(), item.getUrl(), item.getIsContactUs(), item.getIsCall(), item.getItemPublishedMessage(),"",false));

                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    Intent intent = new Intent(getActivity(), ContentDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
                    bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
                    bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
                    bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, item.getTitle());
                    bundle.putString(BundleUtils.KEY_HTML_CONTENT, item.getEventHtml());
                    // On the full-screen path, description and end date are sent empty. The
                    // event's publish message goes under the start-date key.
                    bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
                    bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, item.getUrl());
                    bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, item.getIsCall());
                    bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, item.getIsContactUs());
                    bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, item.getItemPublishedMessage());
                    bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");


                    bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, false);
                    bundle.putBoolean("isBulletin", false);
                    // The target activity receives all of this nested under the single extra
                    // "DetailContentBundle".
                    intent.putExtra("DetailContentBundle", bundle);
                    getActivity().startActivity(intent);
                }
            }
        });

        // The first visible mode follows the flag onCreate settled on.
        if (isCalendarView) {
            showCalendarView();
        } else {
            showListView();
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(LOG_TAG, "onRefresh called from SwipeRefreshLayout");
                initiateRefresh();
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search does nothing before the first list bind creates an adapter. The text is
                // lowercased with the default locale, which onCreate set to US.
                if (eventListAdapter != null) {
                    String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
                    eventListAdapter.filter(text);
                }
            }
        });

    }

    protected void initiateRefresh() {
        // pull-to-refresh always reloads the list view
        isCalendarView = false;
        eventsServiceCall(true, false);
    }

    /**
     * Calendar mode asks for the month in mCurrentMonthDate. List mode asks for the span between
     * the database's earliest and latest stored event dates. Both calls pass a first-sync flag and
     * a last-sync time kept per company and tool, and both return the Handler kept for pause and
     * resume. Any exception is printed and swallowed.
     */
    private void eventsServiceCall(boolean isSwipeReferesh, boolean isShowCalendarview) {
        try {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                SoapServiceManager soapServiceManager = SoapServiceManager.getInstance(getActivity());
                // isPullToReferesh records whether this request came from a swipe.
                isPullToReferesh = isSwipeReferesh;
                if (isShowCalendarview) {
                    networkCallhandler = soapServiceManager.getCalendarEvents(mCompany.getPID(), getString(R.string.tablet_name), Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()), Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()), Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), mCurrentMonthDate, eventNetworkCallback);
                } else {
                    if (database_query_manager == null) {
                        database_query_manager = DatabaseQueryManager.getInstance(getActivity());
                    }
                    networkCallhandler = soapServiceManager.getListViewEvents(mCompany.getPID(), getString(R.string.tablet_name), Preferences.getString(Preferences.PrefType.TABLET_WIDTH, getActivity()), Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity()), Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(Preferences.PrefType.DEVICE_ID, getActivity()), Installation.id(getActivity()), getString(R.string.app_id), database_query_manager.getEventMinDate(), database_query_manager.getEventMaxDate(), eventNetworkCallback);
                }
            } else {
                // Without a network, the swipe spinner and progress bar are stopped here, because
                // no callback will arrive to stop them.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                Utils.showCustomToast(getActivity(),getResources().getString(R.string.no_network_connection));
                hideProgressBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void fetchEvents() {
        // With no company, nothing is queried. Otherwise the rows arrive in
        // eventDbQueryCallback.onQueryCompleted under FETCH_EVENTS.
        if (mCompany != null)
            database_query_manager.fetchEvents(Constants.FETCH_EVENTS, eventDbQueryCallback, mCompany.getPID());
    }

    /**
     * The list passed in is sorted in place, so a map entry or list_events itself gets reordered.
     * clearCount is called for the company and tool on every bind.
     */
    protected void bindToListView(List<Event> list_events) {
        try {
            if (eventListAdapter != null) {
                eventListAdapter.notifyDataSetChanged();
            }
            clearCount(mCompany.getPID(), toolId);

            // sorting the events
            if (list_events != null && !list_events.isEmpty()) {
                Collections.sort(list_events, byDate);
                // A new adapter is set once for each event with a non-null start date. The last
                // one set stays on the list, and it holds the whole sorted list, not just that
                // event.
                for (int i = 0; i < list_events.size(); i++) {
                    if (list_events.get(i).getStartDate() != null) {
                        eventListAdapter = new EventListAdapter(getActivity(), list_events);
                        listview.setAdapter(eventListAdapter);
                    }
                }
            } else {
                // An empty list gets an empty adapter so old rows disappear. A null list, for
                // example a grid day with no events, leaves the current adapter in place.
                if (list_events != null && list_events.isEmpty()) {
                    eventListAdapter = new EventListAdapter(getActivity(), list_events);
                    listview.setAdapter(eventListAdapter);
                }
                // In calendar mode the empty-message dialog is suppressed, so empty days picked on
                // the grid do not raise it.
                if (!isCalendarView) {
                    Utils.showDialog(getActivity(), emptyMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindToCalnderView(List<Event> list) {
        if (calendar_adapter != null) {
            calendar_adapter.notifyDataSetChanged();
        }

        clearCount(mCompany.getPID(), toolId);

        // A null or empty list leaves map and the grid as they were.
        if (list != null && !list.isEmpty()) {
            map = splitEvents(list);
            calendar_adapter.setMap(map);
            refreshCalendar();
        }

    }

    /**
     * Each event is walked one day at a time from its start toward its end, and the event is added
     * under every day key it touches, end day included. Example: start on day D at 10:00 AM and
     * end on day D+2 at 9:00 AM. The walk adds D (D is before the end), then D+1 (still before the
     * end), then D+2 (same calendar day as the end). The next step, D+3, fails both tests. An
     * event with an unparsable date is skipped.
     */
    public HashMap<String, List<Event>> splitEvents(List<Event> events) {
        HashMap<String, List<Event>> eventsMap = new HashMap<String, List<Event>>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        SimpleDateFormat reqFormat = new SimpleDateFormat("MM/dd/yyyy");

        for (Event event : events) {

            String sDateStr = event.getStartDate();
            String eDateStr = event.getEndDate();

            try {

                Date sDate = dateFormat.parse(sDateStr);
                Date edate = dateFormat.parse(eDateStr);

                // sometimes dates may be same but the time may be differnt.
                boolean sameday = false;
                // tdate is the day being visited. It starts at the event's start moment and keeps
                // that time of day as it steps forward.
                Date tdate = sDate;

                // Because day, month and year are compared, an event starting and ending on the
                // same day still gets one key, even when the end time is earlier than the start
                // time.
                if (sDate.getDate() == edate.getDate() && sDate.getMonth() == edate.getMonth() && sDate.getYear() == edate.getYear()) {
                    sameday = true;
                } else {
                    sameday = false;
                }

                // The loop runs while the visited day is before the end moment, or is the end's
                // calendar day. An event whose end falls on an earlier day than its start adds no
                // keys.
                while (sameday || tdate.before(edate)) {
                    //check if map has entry of date "MM/dd/yyyy" format
                    String key = reqFormat.format(tdate);

                    if (key != null) {
                        if (eventsMap.containsKey(key)) {
                            // already exist has date then add to the list
                            List<Event> exist_events = eventsMap.get(key);
                            exist_events.add(event);
                            eventsMap.put(key, exist_events);

                        } else {
                            // non existing date entry
                            List<Event> new_events = new ArrayList<Event>();
                            new_events.add(event);

                            // add this to map
                            eventsMap.put(key, new_events);
                        }
                    }

                    // Steps exactly DAY_MILLISEC ahead; the next check tests whether the new day
                    // is the end's day.
                    long nextdayTime = tdate.getTime() + DAY_MILLISEC;
                    tdate = new Date(nextdayTime);

                    if (tdate.getDate() == edate.getDate() && tdate.getMonth() == edate.getMonth() && tdate.getYear() == edate.getYear()) {
                        sameday = true;
                    } else {
                        sameday = false;
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }// for loop of events ends here
        return eventsMap;
    }

    public void markEvents(String date) {

        try {
            // getting current month days

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // max day in month 28,30,31

            for (int i = 0; i < maxDay - 1; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                getEventCount(DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number of events stored under the day key. It returns 0 when map is null or the
     * day has no entry.
     */
    private int getEventCount(String date) {
        int count = 0;
        if (map != null && map.containsKey(date)) {
            List<Event> events = map.get(date);
            count = events.size();
        }
        return count;
    }

    /**
     * Moving forward from the last month wraps to the first month of the next year, on day 1. It
     * fetches calendar events only when the new month is beyond the stored range, and it shows the
     * progress bar before the call is started.
     */
    protected void setNextMonth() {
        // For a Gregorian calendar, the actual maximum month is December, so this branch handles
        // the move from December to January.
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1),
                    month.getActualMinimum(Calendar.MONTH), 1);
        } else
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);

        // This must run before the range check and the service call below, because the calendar
        // request sends mCurrentMonthDate.
        mCurrentMonthDate = Utils.getCurrentDate(month);
        if (isMaxDateAfterCurrentMonthDate()) {
            showProgreesBar();
            eventsServiceCall(false, true);
        }
    }

    /**
     * Mirrors setNextMonth: January moves to December of the year before, on day 1. Other months
     * step back one.
     */
    protected void setPreviousMonth() {
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) - 1),
                    month.getActualMaximum(Calendar.MONTH), 1);
        } else
            month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
        mCurrentMonthDate = Utils.getCurrentDate(month);
    }

    /**
     * Returns true only when the displayed month is later than the month of the latest stored
     * event. Example: with the latest event in month 5 (zero-based) of year Y, showing month 6 of
     * Y gives true; month 5 of Y gives false; any month of Y+1 gives true. An exception, such as a
     * max date that is missing or does not parse, gives false, so no request is made.
     */
    private boolean isMaxDateAfterCurrentMonthDate() {
        boolean result = true;
        try {
            if (database_query_manager == null) {
                database_query_manager = DatabaseQueryManager.getInstance(getActivity());
            }
            String maxDateStr = database_query_manager.getEventMaxDate();
            Calendar myCal = new GregorianCalendar();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
            Date maxDate = dateTimeFormat.parse(maxDateStr);
            myCal.setTime(maxDate);

            if (myCal.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
                if (month.get(Calendar.MONTH) <= myCal.get(Calendar.MONTH)) {
                    result = false;
                }
            } else if (myCal.get(Calendar.YEAR) >= month.get(Calendar.YEAR)) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * refreshDays receives no argument. The adapter was given the month object itself in
     * onViewCreated, and month has already been changed by the caller.
     */
    public void refreshCalendar() {
        try {
            calendar_adapter.refreshDays();
            calendar_adapter.notifyDataSetChanged();
            handler.post(calendarUpdater);
            tv_title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears items and asks the grid to redraw. It is posted to handler rather than run inline.
     */
    public Runnable calendarUpdater = new Runnable() {
        @Override
        public void run() {
            items.clear();
            if (calendar_adapter != null) {
                calendar_adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        try {
            hideKeyBoard();
            // The string at the tapped position in CalendarAdapter.dayString is used directly as a
            // map key, so it must match the MM/dd/yyyy keys built in splitEvents.
            selectedGridDate = CalendarAdapter.dayString.get(position);

            // Only a day with events switches to the list. A day without events keeps the grid,
            // though it is still marked selected below. The chosen day stays in selectedGridDate,
            // so later database reads keep showing that day's events.
            if (getSelectedDateEvent(selectedGridDate) != null) {
                bindToListView(getSelectedDateEvent(selectedGridDate));
                showListView();
            }

            ((CalendarAdapter) parent.getAdapter()).setSelected(v, (TextView) v.findViewById(R.id.date));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Event> getSelectedDateEvent(String date) {
        if (map != null && map.containsKey(date)) {
            return map.get(date);
        } else
            return null;
    }

    /**
     * Results from both service requests land here. A non-empty result is saved and then re-read
     * through the database, not bound directly.
     */
    NetworkCallback<java.lang.Object> eventNetworkCallback = new NetworkCallback<java.lang.Object>() {
        public void onSuccess(java.lang.Object object) {
            // Once the request has answered, there is nothing left for onPause to cancel.
            runnable = null;
            try {
                hideProgressBar();
                if (getActivity() != null && mCompany != null) {
                    List<Event> eventList = Event.collection(object, mCompany.getPID(), toolId, getActivity());
                    if (eventList != null && !eventList.isEmpty()) {

                        // The insert reports back to eventDbQueryCallback with INSERT_EVENTS,
                        // which triggers a full re-read.
                        database_query_manager.insertOrReplaceEvents(Constants.INSERT_EVENTS, eventList, eventDbQueryCallback, getActivity());
                    } else {
                            hideProgressBar();
                            mSwipeRefreshLayout.setRefreshing(false);
                        // If events are already on screen, an empty answer means nothing changed
                        // and only a toast is shown. With nothing on screen, the empty-message
                        // dialog appears instead.
                        if (list_events != null && !list_events.isEmpty()) {
                            Utils.showCustomToast(getActivity(),getString(R.string.no_updates_found));
                        } else {
                            Utils.showDialog(getActivity(), emptyMsg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRunable(Runnable Call) {
            // Keeps the service's pending request so onPause can remove it from networkCallhandler
            // and onResume can post it again.
            runnable = Call;
        }

        @Override
        public void onFailure(String message) {
            // As in onSuccess, clearing the runnable stops a later onPause from flagging a
            // finished request for reposting.
            runnable = null;
            try {
                Utils.showCustomToast(getActivity(), message);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    DbQueryCallback<java.lang.Object> eventDbQueryCallback = new DbQueryCallback<java.lang.Object>() {
        @Override
        public void onQueryResultsFailed(int requestCode, String message) {
            try {
                Utils.showDialog(getActivity(), message);
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onQueryCompleted(int requestCode, java.lang.Object object) {
            try {
                mSwipeRefreshLayout.setRefreshing(false);
                hideProgressBar();
                if (object != null) {
                    switch (requestCode) {
                        case Constants.INSERT_EVENTS:
                            try {
                                showNewContentFoundToast(mCompany.getPID(), toolId, getActivity());
                                // Once an insert completes, every stored event for the company is
                                // read again, and that read arrives back here under FETCH_EVENTS.
                                fetchEvents();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case Constants.FETCH_EVENTS:
                            try {
                                if (object instanceof List<?>) {
                                    list_events = (List<Event>) object;
                                    // The calendar is bound first so that map is rebuilt before
                                    // getSelectedDateEvent reads it. Otherwise a picked day would
                                    // show events from the previous read.
                                    bindToCalnderView(list_events);

                                    if (TextUtils.isEmpty(selectedGridDate)) {
                                        bindToListView(list_events);
                                    } else {
                                        bindToListView(getSelectedDateEvent(selectedGridDate));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        // FETCH_EVENTS has no break of its own and falls through to default, which
                        // only breaks.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Any press of the toggle clears the picked grid day. Going back to the list therefore
        // always shows every event from the last read.
        if (v == imgBtnListCalView) {
            selectedGridDate = "";
            Log.v(LOG_TAG, "iscal " + isCalendarView);
            if (isCalendarView) {
                bindToListView(list_events);
                showListView();
            } else {
                showCalendarView();
                refreshCalendar();
            }
        }

    }

    /**
     * setImageResource gives the button a local icon right away. setCalendarSelector then asks
     * ImageLoader to load the image URL stored in preferences into the same button.
     */
    public void showListView() {
        showSearchView();
        imgBtnListCalView.setImageResource(R.drawable.ic_calendar);
        setCalendarSelector();
        isCalendarView = false;
        // The grid is hidden at once here, before crossfade also fades it out; only the list is
        // actually animated.
        gridview_calendar.setVisibility(View.GONE);
        viewList.setVisibility(View.VISIBLE);
        viewWeekDays.setVisibility(View.GONE);
        viewCalHeader.setVisibility(View.GONE);
        crossfade(viewList, gridview_calendar);
    }

    /**
     * The list is not set GONE here. crossfade hides it when its fade-out ends.
     */
    public void showCalendarView() {
        hideSearchView();
        imgBtnListCalView.setImageResource(R.drawable.ic_listview);
        setListViewSelector();
        isCalendarView = true;
        viewWeekDays.setVisibility(View.VISIBLE);
        viewCalHeader.setVisibility(View.VISIBLE);
        crossfade(gridview_calendar, viewList);

    }

    /**
     * Fades visibleView in from alpha 0 to 1 and inVisibleView out to 0, both over the system
     * short animation time. The outgoing view is set GONE only when its animation ends.
     */
    private void crossfade(final View visibleView, final View inVisibleView) {
        visibleView.setAlpha(0f);
        visibleView.setVisibility(View.VISIBLE);
        visibleView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        inVisibleView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        inVisibleView.setVisibility(View.GONE);
                    }
                });
    }

    public void setCalendarSelector() {
        // Loads the calendar icon URL stored under the Calendar preference into the toggle button.
        ImageLoader.getInstance().displayImage(Preferences.getString(Preferences.PrefType.Calendar, getActivity()), imgBtnListCalView);
    }

    public void setListViewSelector() {
        ImageLoader.getInstance().displayImage(Preferences.getString(Preferences.PrefType.ListViewImg, getActivity()), imgBtnListCalView);
    }

    /**
     * Sorts events by start date, earliest first. Its pattern uses "a" where splitEvents uses
     * "aa"; both read the same AM/PM marker. The formatter is a single static instance shared by
     * every use of the comparator.
     */
    static final Comparator<Event> byDate = new Comparator<Event>() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

        @Override
        public int compare(Event ord1, Event ord2) {
            Date d1 = null;
            Date d2 = null;

            try {
                d1 = sdf.parse(ord1.getStartDate());
                d2 = sdf.parse(ord2.getStartDate());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Returns 0 for two events with the same start. If a start date fails to parse, d1 or
            // d2 stays null and the comparison throws.
            return d1.compareTo(d2);

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Only a request still waiting in the handler is removed and flagged, so onResume posts it
        // again. Requests that already answered have cleared runnable.
        if (networkCallhandler != null && runnable != null) {
            networkCallhandler.removeCallbacks(runnable);
            isRequestPaused = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, a waiting request is dropped without being flagged, so it is never posted
        // again.
        if (networkCallhandler != null && runnable != null) {
            networkCallhandler.removeCallbacks(runnable);
        }
    }

    private List<Event> removeOldEvents(List<Event> list) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
            String currentDate = Utils.getCurrentDate();
            Date cDate = dateFormat.parse(currentDate);

            Iterator<Event> it = list.iterator();
            while (it.hasNext()) {
                Event event = it.next();
                String eDateStr = event.getEndDate();

                Date edate = dateFormat.parse(eDateStr);
                if (cDate.after(edate)) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
