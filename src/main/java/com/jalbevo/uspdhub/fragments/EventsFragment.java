/*
 * Shows a company's events either as a list filtered to a chosen number of days ahead or as a
 * month grid marking every day an event spans, and switches between the two. Events come from the
 * local database when any are stored for the company, otherwise from the SOAP service. A network
 * result is written to the database as INSERT_EVENTS, whose completion calls fetchEvents, and the
 * FETCH_EVENTS result rebuilds the day map and then the list. The grid and list share list_events
 * and map, and splitEvents must run before the list is sorted or filtered because it fills in each
 * event's parsed dates. Pending network runnables are removed in onPause and posted again in
 * onResume.
 */
package com.jalbevo.uspdhub.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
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
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that loads events and displays them in list view and calendar grid view format
 */
public class EventsFragment extends BaseFragment implements OnItemClickListener, OnClickListener {

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000; splitEvents adds it to step from one day key
	 * to the next.
	 */
	private static final long DAY_MILLISEC = 86400000L;

	private static final String LOG_TAG = EventsFragment.class.getSimpleName();

	private GridView gridview_calendar;
	public ArrayList<String> items;
	public CalendarAdapter calendar_adapter;
	/**
	 * month is the month the grid shows and moves with the previous and next buttons; itemmonth
	 * stays at the month the views were built in and is the reference setPreviousMonth uses to
	 * decide when an older month must be requested.
	 */
	public Calendar month, itemmonth;// calendar instances.

	/**
	 * Created on the main thread in onViewCreated and used to post calendarUpdater.
	 */
	public Handler handler;

	private EventListAdapter eventListAdapter;
	private TextView tv_title, txEventcalTitle;
	private ImageButton imgBtnListCalView;
	private ImageView imgToolsSmall;

	/** flag to detect that the view changed between list and calendar view */
	private boolean isCalendarView = false;

	/**
	 * Events last read from the database, which showPeriodicEvents filters and bindToCalnderView
	 * splits into days; on later fetches it is refilled in place.
	 */
	private List<Event> list_events;
	/**
	 * Day key in MM/dd/yyyy form mapped to the events that span that day, built by splitEvents and
	 * shared with calendar_adapter.
	 */
	private HashMap<String, List<Event>> map;

	/**
	 * Date string sent with calendar and single-month requests; setNextMonth and setPreviousMonth
	 * keep it in step with month.
	 */
	private String mCurrentMonthDate = Utils.getCurrentDate();
	/**
	 * Day tapped in the grid; while non-empty, a fresh fetch shows that day's events instead of
	 * the interval filter. Cleared when the toggle button switches back to the list.
	 */
	private String mSelectedGridDate = "";

	private AppCompatSpinner mSpinner;

	/**
	 * Day counts for each spinner entry, in spinner order, parsed from the DataMonthsInterval
	 * preference.
	 */
	private ArrayList<Integer> interval;

	/**
	 * When false, the next spinner selection callback is ignored so that setting the default
	 * position does not refilter the list by itself.
	 */
	private boolean mIsSpinnerSelection = false;
	private int mShortAnimationDuration;

	private View viewCalHeader;

	private View viewList;

	private View viewWeekDays;
	private boolean isFromOnCreate = false;
	/**
	 * Start date of the first and end date of the last event, in start order, of the list last
	 * bound with events; sent as the range for list view requests.
	 */
	private String mMinDate = "";
	private String mMaxDate = "";

	/**
	 * Handler returned by the service manager for the current request, and the runnable it
	 * reported through onRunable; onPause removes the runnable and sets isRequestPaused so
	 * onResume can post it again.
	 */
	private Handler networkCallhandler;
	private Runnable runnable;
	private boolean isRequestPaused;
	SoapServiceManager soapServiceManager;

	/**
	 * Packs the arguments that onCreate reads back; the isCalendarView value stored here is
	 * overridden there by the app_id check or the IS_ListView preference.
	 */
	public static EventsFragment getInstance(Company company, String str_title, String str_title_img_url, boolean isCalendarView, String emptyMsg, String str_toolId) {

		EventsFragment eventsFragment = new EventsFragment();
		Bundle mBundle = new Bundle();
		mBundle.putParcelable(BundleUtils.KEY_COMPANY, company);
		mBundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
		mBundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
		mBundle.putBoolean("isCalendarView", isCalendarView);
		mBundle.putString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE, emptyMsg);
		mBundle.putString(BundleUtils.KEY_TOOLS_TOOLID, str_toolId);
		eventsFragment.setArguments(mBundle);
		return eventsFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
			soapServiceManager = SoapServiceManager.getInstance(getActivity());
			// Sets the default locale for the whole process; the SimpleDateFormat instances here
			// are built without a locale, so their month and AM/PM parsing follows it.
			Locale.setDefault(Locale.US);
			interval = new ArrayList<Integer>();

			isFromOnCreate = true;
			showProgreesBar();
			if (getArguments() != null) {

				Bundle mBundle = getArguments();
				mCompany = mBundle.getParcelable(BundleUtils.KEY_COMPANY);
				str_title = mBundle.getString(BundleUtils.KEY_TOOLS_TITLE);
				str_title_img_url = mBundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
				isCalendarView = mBundle.getBoolean("isCalendarView");
				emptyMsg = mBundle.getString(BundleUtils.KEY_TOOLS_EMPTYMESSAGE);
				toolId = mBundle.getString(BundleUtils.KEY_TOOLS_TOOLID);

				// When the app_id string resource is "21" the list view is used; otherwise the
				// stored IS_ListView preference decides, inverted.
				if (getString(R.string.app_id).equalsIgnoreCase("21")) {
					isCalendarView = false;
				} else {
                    isCalendarView = !Preferences.getBoolean(PrefType.IS_ListView, getActivity());
				}

			}

			// The manager may already be set by the base class; it is looked up only when missing
			// and an activity is attached.
			if (database_query_manager == null && getActivity() != null) {
				database_query_manager = DatabaseQueryManager.getInstance(getActivity());
			}

			// Stored events for this company are shown straight from the database; otherwise the
			// first sync is flagged and the server is asked for the view being opened.
			if (mCompany != null && database_query_manager != null && database_query_manager.isEventsExits(mCompany.getPID())) {

				fetchEvents();
			} else {
				isFirstSync = true;
				eventsServiceCall(false, isCalendarView, false);

			}

			// Lets the settings screen switch views while this fragment is alive; the listener is
			// cleared again in onDestroy.
			SettingsFragmentForActivity.setEventViewTypeChangedLister(new SettingsFragmentForActivity.setOnEventViewChanged() {

				@Override
				public void onListViewSeleted() {
					isCalendarView = false;
					showPeriodicEvents();
					showListView();
				}

				@Override
				public void onCalenderViewSeleted() {
					isCalendarView = true;
					showCalendarView();
				}
			});

		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View rootView = null;
		// Without a parent container no view is created.
		if (container == null) {
			return null;
		}

		rootView = inflater.inflate(R.layout.fragment_events, container, false);
		findViews(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// map may still be null here; bindToCalnderView hands the filled map to the adapter later
		// through setMap.
		calendar_adapter = new CalendarAdapter(getActivity(), month, map);
		gridview_calendar.setAdapter(calendar_adapter);
		handler = new Handler();
		handler.post(calendarUpdater);

		if (!str_title_img_url.equalsIgnoreCase("")) {
			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(str_title_img_url, this.imgToolsSmall, com.jalbevo.uspdhub.utils.Utils.configureOptions());
		}
		txEventcalTitle.setText(com.jalbevo.uspdhub.utils.Utils.getHtmlText(str_title));
		txEventcalTitle.setTextColor(Preferences.getColor(PrefType.TITLE_BAR_COLOR, getActivity()));
	}

	private void findViews(View rootView) {

		findViewInBaseFragment(rootView);
		setSearchView();
		viewList = rootView.findViewById(R.id.ll_event_list);
		viewCalHeader = rootView.findViewById(R.id.relativelayou_cal_header);
		viewWeekDays = rootView.findViewById(R.id.ll_days);

		// Both start at the current month; itemmonth is not moved afterwards.
		month = Calendar.getInstance();
		itemmonth = (Calendar) month.clone();

		/** define gridview for the calender and textview for the month title */
		gridview_calendar = (GridView) rootView.findViewById(R.id.gridview);
		tv_title = (TextView) rootView.findViewById(R.id.textView_date_title);

		imgToolsSmall = (ImageView) rootView.findViewById(R.id.imageView_common_title);
		txEventcalTitle = (TextView) rootView.findViewById(R.id.textView_common_title);

		imgBtnListCalView = (ImageButton) rootView.findViewById(R.id.imgBtn_list_cal_view);
		imgBtnListCalView.setOnClickListener(this);

		mSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinnerCalendarInterval);
		// Must run after mSpinner is found, since it sets the spinner's adapter and default
		// selection.
		setCalendarDropdown();
		tv_title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));

		items = new ArrayList<String>();

		/** Reference for previous button */
		RelativeLayout previous = (RelativeLayout) rootView.findViewById(R.id.previous);
		// Each button moves month first, which may start a server request, and then redraws the
		// grid for the new month.
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) rootView.findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});

		/** on press grid view item click */
		gridview_calendar.setOnItemClickListener(this);

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				hideKeyBoard();
				// The position is read from the current adapter, so it matches what the search
				// filter is showing.
				Event event = (Event) eventListAdapter.getItem(position);

				// Unless full-screen content is enabled, details open in a fragment added over
				// details_container and kept on the back stack, remembering the tapped position;
				// otherwise a ContentDetailsActivity is started with the same fields in a bundle.
				if (!Preferences.getBoolean(PrefType.IsContentFullScreenView, getActivity())) {
					lastClcikedItemPos = position;
					FragmentManager fragManager = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fragManager.beginTransaction();
					ft.add(
							R.id.details_container,
							DetailsFragment.getInstance(mCompany, str_title, str_title_img_url, event.getTitle(), event.getEventHtml(), false, event.getDescription(), event.getUrl(), event.getIsContactUs(),
									event.getIsCall(), event.getItemPublishedMessage(), "", false));

					ft.addToBackStack(null);
					ft.commit();
				} else {
					Intent detailsIntent = new Intent(getActivity(), ContentDetailsActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
					mBundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
					mBundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
					mBundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, event.getTitle());
					mBundle.putString(BundleUtils.KEY_HTML_CONTENT, event.getEventHtml());
					mBundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, "");
					mBundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, event.getUrl());
					mBundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, event.getIsCall());
					mBundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, event.getIsContactUs());
					mBundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, event.getItemPublishedMessage());
					mBundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, "");
					mBundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, false);
					mBundle.putBoolean("isBulletin", false);
					detailsIntent.putExtra("DetailContentBundle", mBundle);
					getActivity().startActivity(detailsIntent);

				}

			}
		});

		/** detect the view changed from user and reload the UI **/
		if (isCalendarView) {
			showCalendarView();
		} else {
			showListView();
		}

		// A pull to refresh reloads the list range from the server and leaves calendar mode.
		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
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
				// Filter text is lower-cased with the default locale, which onCreate set to US.
				if (eventListAdapter != null) {
					String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
					eventListAdapter.filter(text);
				}
			}
		});

		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Only selections after the first one since mIsSpinnerSelection was cleared
				// refilter the list.
				if (mIsSpinnerSelection)
					showPeriodicEvents();
				mIsSpinnerSelection = true;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a switch from calendar to list made in settings is picked up on return; the
		// preference is read again and the list is rebuilt for the current interval.
		if (isCalendarView && Preferences.getBoolean(PrefType.IS_ListView, getActivity())) {
			isCalendarView = !Preferences.getBoolean(PrefType.IS_ListView, getActivity());

			/** detect the view changed from user and reload the UI **/
			if (isCalendarView) {
				showCalendarView();
			} else {
				showPeriodicEvents();
				showListView();
			}
		}
		// A request whose runnable was removed in onPause is posted again on the same handler.
		if (isRequestPaused) {
			isRequestPaused = false;
			networkCallhandler.post(runnable);
		}
	}

	/**
	 * Rebuilds the spinner from the DataMonthsInterval preference, a comma-separated list of
	 * number#label entries; for example "7#Week,30#Month" gives labels Week and Month and
	 * intervals 7 and 30. Entries without # are skipped. The DefaultMonthInterval preference, also
	 * number#label, then selects the entry whose number matches.
	 */
	private void setCalendarDropdown() {
		try {

			if (interval != null)
				interval.clear();
			String[] temp = Preferences.getString(PrefType.DataMonthsInterval, getActivity()).split(",");
			if (temp.length > 0) {
				ArrayList<String> daysList = new ArrayList<>();
				for (String day : temp) {

					if (day.contains("#")) {
						daysList.add(day.split("#")[1]);
						// The number before # is parsed as an int; a non-numeric entry throws and
						// ends this method in the catch below.
						interval.add(Integer.parseInt(day.split("#")[0]));
					}

				}

				mSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, daysList));
			}
			String defaultMonthInterval = Preferences.getString(PrefType.DefaultMonthInterval, getActivity());
			if (defaultMonthInterval.contains("#")) {
				for (int i = 0; i < interval.size(); i++) {
					if (String.valueOf(interval.get(i)).equalsIgnoreCase(defaultMonthInterval.split("#")[0])) {
						// Cleared just before the programmatic selection so its callback is not
						// taken as a user choice.
						mIsSpinnerSelection = false;
						mSpinner.setSelection(i);
						break;

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the next spinner selection is handled rather than skipped.
			mIsSpinnerSelection = true;
		}

	}

	/**
	 * Swipe refresh switches to list mode and requests the list range from the server as a pull to
	 * refresh.
	 */
	protected void initiateRefresh() {
		isCalendarView = false;
		eventsServiceCall(true, false, false);
	}

	/**
	 * Chooses one of three requests: a single month when isOlderMonth is set, the calendar month
	 * for mCurrentMonthDate when isShowCalendarview is set, and otherwise the list range mMinDate
	 * to mMaxDate. Without a network it stops the refresh spinner and progress bar and shows a
	 * toast instead. The handler each call returns is kept so the pending request can be paused.
	 */
	private void eventsServiceCall(boolean isSwipeReferesh, boolean isShowCalendarview, boolean isOlderMonth) {
		try {
			if (NetworkConnection.isNetworkAvailable(getActivity())) {
				String isFirstSync = Preferences.getIsFirstSyncProfile(mCompany.getPID(), toolId, getActivity());

				// When the app_id string resource is "7" the request is sent with a first-sync
				// value of "false".
				if (getString(R.string.app_id).equalsIgnoreCase("7")) {
					isFirstSync = "false";
				}

				isPullToReferesh = isSwipeReferesh;
				if (isOlderMonth) {
					networkCallhandler = soapServiceManager.getEventsBySelectedMonth(mCompany.getPID(), mCurrentMonthDate, eventNetworkCallback);
				} else if (isShowCalendarview) {
					networkCallhandler = soapServiceManager.getCalendarEvents(mCompany.getPID(), getString(R.string.tablet_name), Preferences.getString(PrefType.TABLET_WIDTH, getActivity()), isFirstSync,
							Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(PrefType.DEVICE_ID, getActivity()),
							Installation.id(getActivity()), getString(R.string.app_id), mCurrentMonthDate, eventNetworkCallback);
				} else {
					if (database_query_manager == null) {
						database_query_manager = DatabaseQueryManager.getInstance(getActivity());
					}

					networkCallhandler = soapServiceManager.getListViewEvents(mCompany.getPID(), getString(R.string.tablet_name), Preferences.getString(PrefType.TABLET_WIDTH, getActivity()), isFirstSync,
							Preferences.getProfileLastSyncTime(mCompany.getPID(), toolId, getActivity()), getString(R.string.device_type), Preferences.getString(PrefType.DEVICE_ID, getActivity()),
							Installation.id(getActivity()), getString(R.string.app_id), mMinDate, mMaxDate, eventNetworkCallback);

				}
			} else {

				if (mSwipeRefreshLayout != null) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				com.jalbevo.uspdhub.utils.Utils.showCustomToast(getActivity(), getResources().getString(R.string.no_network_connection));
				hideProgressBar();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	NetworkCallback<Object> eventNetworkCallback = new NetworkCallback<Object>() {

		@Override
		public void onSuccess(Object object) {
			// The request has finished, so there is nothing left for onPause to remove.
			runnable = null;

			try {
				hideProgressBar();
				if (getActivity() != null && mCompany != null) {

					List<Event> events = Event.collection(object, mCompany.getPID(), toolId, getActivity());
					// An empty reply becomes a no-update notice when events are already shown, and
					// otherwise the empty message with both adapters cleared.
					if (events == null || events.isEmpty()) {
						hideProgressBar();
						mSwipeRefreshLayout.setRefreshing(false);
						if (list_events != null && !list_events.isEmpty()) {
							com.jalbevo.uspdhub.utils.Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
						} else {
							com.jalbevo.uspdhub.utils.Utils.showDialog(getActivity(), emptyMsg);
							clearAdpaters();
						}
					} else {
						// Results go to the database first; the INSERT_EVENTS completion below
						// calls fetchEvents, so the views are rebuilt from stored rows rather than
						// from the reply.
						database_query_manager.insertOrReplaceEvents(Constants.INSERT_EVENTS, events, eventDbQueryCallback, getActivity());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRunable(Runnable run) {
			// Keeps the runnable of the pending request so onPause can remove it from
			// networkCallhandler.
			runnable = run;
		}

		@Override
		public void onFailure(String message) {
			runnable = null;
			try {
				com.jalbevo.uspdhub.utils.Utils.showCustomToast(getActivity(), message);
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Asks the database for the company's events; the result arrives in eventDbQueryCallback as
	 * FETCH_EVENTS.
	 */
	protected void fetchEvents() {
		if (mCompany != null)
			database_query_manager.fetchEvents(Constants.FETCH_EVENTS, eventDbQueryCallback, mCompany.getPID());
	}

	/** Querry callback listener to databse opeartion */
	DbQueryCallback<Object> eventDbQueryCallback = new DbQueryCallback<Object>() {

		@Override
		public void onQueryResultsFailed(int taskId, String message) {
			try {
				com.jalbevo.uspdhub.utils.Utils.showDialog(getActivity(), message);
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Handles both database tasks: INSERT_EVENTS leads straight to a fetch, and FETCH_EVENTS
		// rebuilds the views. A null result only stops the refresh and progress indicators.
		@SuppressWarnings("unchecked")
		@Override
		public void onQueryCompleted(int taskId, Object object) {

			try {
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressBar();
				if (object != null) {
					switch (taskId) {
					case Constants.FETCH_EVENTS:
						try {
							if (object instanceof List<?>) {
								// list_events is refilled in place when it exists, and on the
								// first fetch the result list itself is adopted.
								if (list_events != null) {
									list_events.clear();
									if (eventListAdapter != null)
										eventListAdapter.notifyDataSetChanged();
									list_events.addAll((List<Event>) object);
								} else {
									list_events = (List<Event>) object;
								}

								// Runs before any list binding because splitEvents sets the parsed
								// start and end dates that byDate sorting and showPeriodicEvents
								// filtering read.
								bindToCalnderView(list_events);

								if (!isCalendarView) {
									// In list mode a day picked earlier in the grid is shown again
									// if it still has events; otherwise the list is filtered by
									// the spinner interval.
									if (mSelectedGridDate != null && !TextUtils.isEmpty(mSelectedGridDate)) {
										getSelectedDateEvent(mSelectedGridDate);
										if (getSelectedDateEvent(mSelectedGridDate) != null) {
											bindToListView(getSelectedDateEvent(mSelectedGridDate));
											showListView();
										}
									} else {
										showPeriodicEvents();

									}

								}
								isPullToReferesh = false;
							} else {
								clearAdpaters();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case Constants.INSERT_EVENTS:
						try {
							fetchEvents();
						} catch (Exception e) {
							e.printStackTrace();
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

	/**
	 * This method bind events to Listview
	 * 
	 * @param events
	 */
	protected void bindToListView(List<Event> events) {
		try {
			if (eventListAdapter != null)
				eventListAdapter.notifyDataSetChanged();

			clearCount(mCompany.getPID(), toolId);
			if (events != null && !events.isEmpty()) {
				// Sorts the given list in place by parsed start date, so a list passed from
				// showPeriodicEvents with no intervals reorders list_events itself; mMinDate and
				// mMaxDate are then read from its two ends.
				Collections.sort(events, byDate);
				eventListAdapter = new EventListAdapter(getActivity(), events);
				listview.setAdapter(eventListAdapter);
				eventListAdapter.notifyDataSetChanged();
				mMinDate = events.get(0).getStartDate();
				mMaxDate = events.get(events.size() - 1).getEndDate();

			} else {
				// An empty list still gets an adapter so the old rows disappear, while a null list
				// leaves the old adapter; either way the empty message is shown.
				if (events != null && events.isEmpty()) {
					eventListAdapter = new EventListAdapter(getActivity(), events);
					listview.setAdapter(eventListAdapter);
				}
				com.jalbevo.uspdhub.utils.Utils.showDialog(getActivity(), emptyMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Orders by the parsed start date set in splitEvents; an event with no parsed date sorts
	 * before any dated one, and two undated events compare equal.
	 */
	static final Comparator<Event> byDate = new Comparator<Event>() {
		@Override
		public int compare(final Event ord1, final Event ord2) {
			if (ord1.getsDate() == null) {
				return ord2.getsDate() == null ? 0 : -1;

			} else if (ord2.getsDate() == null) {
				return 1;
			}
			return ord1.getsDate().compareTo(ord2.getsDate());
		}
	};

	/**
	 * Rebuilds map from the events and redraws the grid; an empty or null list leaves the previous
	 * map in place.
	 */
	private void bindToCalnderView(List<Event> events) {

		if (calendar_adapter != null)
			calendar_adapter.notifyDataSetChanged();

		clearCount(mCompany.getPID(), toolId);

		/**
		 * Key is month/day/year and value is List of event object
		 * 
		 */

		if (events != null && !events.isEmpty()) {
			map = splitEvents(events);
			calendar_adapter.setMap(map);
			refreshCalendar();

		}

	}

	/**
	 * Groups the events by every day they span, keyed by MM/dd/yyyy
	 * 
	 * @param events
	 * @return HashMap<String, List<Event>>
	 */
	@SuppressLint("SimpleDateFormat")
	public HashMap<String, List<Event>> splitEvents(List<Event> events) {

		// Each event is added under every day from its start day through its end day. For an event
		// from day 1 at 10:00 AM to day 3 at 2:00 PM: day 1 10 AM is before the end, so day 1 is
		// added; stepping 24 hours gives day 2 10 AM, still before, so day 2 is added; day 3 10 AM
		// is the end's day, so sameday keeps the loop going and day 3 is added; day 4 10 AM is
		// neither, so it stops.
		HashMap<String, List<Event>> eventsMap = new HashMap<>();
		// Start and end strings are expected as MM/dd/yyyy hh:mm:ss with an AM/PM marker; an event
		// whose strings fail to parse throws into the catch below and is left out of the map.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
		SimpleDateFormat reqFormat = new SimpleDateFormat("MM/dd/yyyy");
		for (Event event : events) {

			String sDateStr = event.getStartDate();
			String eDateStr = event.getEndDate();

			try {

				Date sDate = dateFormat.parse(sDateStr);
				Date edate = dateFormat.parse(eDateStr);
				Date tdate = sDate;

				// The parsed dates are also stored on the event; the ForSort copies hold no time
				// of day, since reqFormat reads only the date part of the same string.
				event.setsDate(sDate);
				event.seteDate(edate);
				event.setsDateForSort(reqFormat.parse(sDateStr));
				event.seteDateForSort(reqFormat.parse(eDateStr));

				boolean sameday = false;

				// For a same-day event the loop body runs once: the next step lands on the
				// following day, which is neither the end day nor before the end.
				if (sDate.getDate() == edate.getDate() && sDate.getMonth() == edate.getMonth() && sDate.getYear() == edate.getYear()) {
					sameday = true;
				}

				// sameday forces one more pass for the end day: without it, an end time earlier
				// than or equal to the stepped time of day would stop the loop before the end day
				// is added.
				while (sameday || tdate.before(edate)) {
					String key = reqFormat.format(tdate);

					if (key != null) {
						if (eventsMap.containsKey(key)) {
							List<Event> exist_events = eventsMap.get(key);
							exist_events.add(event);
							eventsMap.put(key, exist_events);
						} else {
							List<Event> new_events = new ArrayList<>();
							new_events.add(event);
							eventsMap.put(key, new_events);
						}
					}
					// Steps exactly 24 hours from the previous position, keeping the start's time
					// of day.
					long nextdayTime = tdate.getTime() + DAY_MILLISEC;
					tdate = new Date(nextdayTime);

					if (tdate.getDate() == edate.getDate() && tdate.getMonth() == edate.getMonth() && tdate.getYear() == edate.getYear()) {
						sameday = true;
					} else {
						sameday = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return eventsMap;
	}

	public void markEvents(String date) {

		try {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());

			int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			for (int i = 0; i < maxDay - 1; i++) {

				// moving it to next date
				calendar.add(Calendar.DATE, 1);
				getEventCount(android.text.format.DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Number of events keyed to date in map; 0 when map is null or has no entry for it.
	 */
	private int getEventCount(String date) {
		int size = 0;
		if (map != null && map.containsKey(date)) {
			List<Event> events = map.get(date);
			size = events.size();
		}
		return size;
	}

	/**
	 * Advances month by one, wrapping from the last month to the first month of the next year on
	 * day 1, and requests the new month from the server only when it is later than the month of
	 * the newest stored event.
	 */
	protected void setNextMonth() {
		if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
		}
		mCurrentMonthDate = com.jalbevo.uspdhub.utils.Utils.getCurrentDate(month);

		if (isMaxDateAfterCurrentMonthDate()) {
			showProgreesBar();
			eventsServiceCall(false, true, false);
		}

	}

	/**
	 * Moves month back by one, wrapping from the first month to the last month of the previous
	 * year on day 1.
	 */
	protected void setPreviousMonth() {
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
		} else {
			month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
		}

		mCurrentMonthDate = com.jalbevo.uspdhub.utils.Utils.getCurrentDate(month);
		int currentMonth = itemmonth.get(Calendar.MONTH);
		int currentYear = itemmonth.get(Calendar.YEAR);
		int calCurrentMonth = month.get(Calendar.MONTH);
		int calCurrentYear = month.get(Calendar.YEAR);
		// && binds tighter than ||, so a request is made when the shown month is earlier in the
		// same year than itemmonth, or lies in an earlier year; with itemmonth in March, going
		// back to February fetches February as an older month.
		if (currentYear == calCurrentYear && calCurrentMonth < currentMonth || currentYear > calCurrentYear) {
			showProgreesBar();
			eventsServiceCall(false, true, true);
		}

	}

	/**
	 * Compares the shown month with the month of the newest event in the database, parsed with
	 * Constants.DATE_TIME_FORMAT. True when the shown year is later, or the year matches and the
	 * shown month is later; newest event in March with April shown gives true. Any failure, such
	 * as a missing or unparsable date, gives false, so no request is made.
	 */
	private boolean isMaxDateAfterCurrentMonthDate() {
		boolean result = false;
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

				if (month.get(Calendar.MONTH) > myCal.get(Calendar.MONTH))
					result = true;
			} else if (myCal.get(Calendar.YEAR) < month.get(Calendar.YEAR)) {
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rebuilds the day cells for month, notifies the adapter, posts calendarUpdater to notify it
	 * again after the current message, and sets the title to the month name and year.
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
	 * Runs on the main thread through handler; clears items and notifies calendar_adapter.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			items.clear();

			if (calendar_adapter != null)
				calendar_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The spinner is hidden because the list then shows a single day rather than an
			// interval.
			mSpinner.setVisibility(View.GONE);
			hideKeyBoard();
			// CalendarAdapter.dayString gives the date string for each grid position; it is stored
			// so later fetches can show that day again and looked up in map, whose keys are
			// MM/dd/yyyy. A day with no events keeps the current list and stays in calendar mode.
			String selectedGridDate = CalendarAdapter.dayString.get(position);
			mSelectedGridDate = selectedGridDate;
			getSelectedDateEvent(selectedGridDate);
			if (getSelectedDateEvent(selectedGridDate) != null) {
				bindToListView(getSelectedDateEvent(selectedGridDate));
				showListView();
			}
			((CalendarAdapter) parent.getAdapter()).setSelected(view, (TextView) view.findViewById(R.id.date));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<Event> getSelectedDateEvent(String date) {
		List<Event> events = null;
		if (map != null && map.containsKey(date)) {
			events = map.get(date);
		}
		return events;
	}

	@Override
	public void onClick(View v) {

		// The button toggles views: leaving the calendar rebuilds the spinner, reapplies the
		// interval filter and forgets the picked day; leaving the list shows the grid and redraws
		// it.
		if (v == imgBtnListCalView) {

			if (isCalendarView) {
				setCalendarDropdown();
				showPeriodicEvents();
				showListView();
				mSelectedGridDate = "";
				
			} else {
				showCalendarView();				
				refreshCalendar();
			}
		}

	}

	/**
	 * Shows the list and search, hides the grid, weekday row and month header, and fades the list
	 * in. The bundled calendar icon is set first and then the image whose URI is in the Calendar
	 * preference is requested for the same button.
	 */
	public void showListView() {
		showSearchView();
		imgBtnListCalView.setImageResource(R.drawable.ic_calendar);
		setCalendarSelector();
		isCalendarView = false;		
		gridview_calendar.setVisibility(View.GONE);
		viewList.setVisibility(View.VISIBLE);
		viewWeekDays.setVisibility(View.GONE);
		viewCalHeader.setVisibility(View.GONE);
		crossfade(viewList, gridview_calendar);

	}

	/**
	 * Mirror of showListView: collapses and hides search, shows the weekday row and header, fades
	 * the grid in and hides the spinner, which only applies to the list.
	 */
	public void showCalendarView() {
		collapseSeracView();
		hideSearchView();
		imgBtnListCalView.setImageResource(R.drawable.ic_listview);
		setListViewSelector();
		isCalendarView = true;
		viewWeekDays.setVisibility(View.VISIBLE);
		viewCalHeader.setVisibility(View.VISIBLE);
		crossfade(gridview_calendar, viewList);
		mSpinner.setVisibility(View.GONE);

	}

	/**
	 * Fades visibleView in over the short system animation time read in onCreate, while
	 * inVisibleView is hidden at once.
	 */
	private void crossfade(final View visibleView, final View inVisibleView) {

		// Set the content view to 0% opacity but visible, so that it is
		// visible
		// (but fully transparent) during the animation.
		visibleView.setAlpha(0f);
		visibleView.setVisibility(View.VISIBLE);

		// Animate the content view to 100% opacity, and clear any animation
		// listener set on the view.

		visibleView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);

		// Hide the other view right away.
		inVisibleView.setVisibility(View.GONE);
	}

	public void setCalendarSelector() {
		ImageLoader.getInstance().displayImage(Preferences.getString(PrefType.Calendar, getActivity()), imgBtnListCalView);
	}

	public void setListViewSelector() {
		ImageLoader.getInstance().displayImage(Preferences.getString(PrefType.ListViewImg, getActivity()), imgBtnListCalView);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Only an unfinished request has a runnable; removing it and flagging isRequestPaused lets
		// onResume post it again.
		if (networkCallhandler != null && runnable != null) {
			networkCallhandler.removeCallbacks(runnable);
			isRequestPaused = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending request and unregisters the settings listener that onCreate
		// installed.
		if (networkCallhandler != null && runnable != null)
			networkCallhandler.removeCallbacks(runnable);

		try {
			SettingsFragmentForActivity.setEventViewTypeChangedLister(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the list for the spinner's interval. With no intervals the whole list_events is shown
	 * and the spinner hidden. Otherwise the window runs from today to today plus the selected
	 * number of days, both cut to the day; an event is kept if it starts inside the window, ends
	 * inside it, starts or ends today, or starts before today and ends after the window. With 7
	 * days, an event from yesterday to tomorrow is kept because it ends inside the window.
	 */
	private void showPeriodicEvents() {
		try {

			if (interval.isEmpty()) {

				bindToListView(list_events);
				mSpinner.setVisibility(View.GONE);
			} else {
				mSpinner.setVisibility(View.VISIBLE);
				Calendar spinnerCal = Calendar.getInstance();
				int days = interval.get(mSpinner.getSelectedItemPosition());
				spinnerCal.add(Calendar.DATE, days);
				Calendar currentCal = Calendar.getInstance();
				SimpleDateFormat reqFormat = new SimpleDateFormat("MM/dd/yyyy");
				// Formatting then parsing with MM/dd/yyyy drops the time of day, so these compare
				// with the day-only ForSort dates set in splitEvents.
				Date intervalDate = reqFormat.parse(reqFormat.format(spinnerCal.getTime()));
				Date cDate = reqFormat.parse(reqFormat.format(currentCal.getTime()));

				if (list_events != null && !list_events.isEmpty()) {
					ArrayList<Event> tempEventList = new ArrayList<>();
					for (Event event : list_events) {

						Date sDate = event.getsDateForSort();
						Date eDate = event.geteDateForSort();

						// Events without day dates, as when splitEvents could not parse them or
						// never ran on them, are logged and left out.
						if (sDate != null && eDate != null) {

							if (sDate.compareTo(cDate) > 0 && sDate.compareTo(intervalDate) < 0) {
								tempEventList.add(event);
							} else if (eDate.compareTo(intervalDate) < 0 && eDate.compareTo(cDate) > 0) {
								tempEventList.add(event);
							} else if (sDate.compareTo(cDate) == 0 || eDate.compareTo(cDate) == 0) {
								tempEventList.add(event);
							}
							if (sDate.compareTo(cDate) < 0 && eDate.compareTo(intervalDate) > 0) {
								tempEventList.add(event);
							}

						} else {
							LogUtils.LOGV("event dates null ", "date null");
						}

					}

					bindToListView(tempEventList);
				}

			}
		} catch (Exception ignored) {

		}

	}

	/**
	 * Empties the list adapter and redraws the grid; map and list_events are left as they are.
	 */
	private void clearAdpaters() {
		try {

			if (eventListAdapter != null) {
				eventListAdapter.clear();
				eventListAdapter.notifyDataSetChanged();
			}

			if (calendar_adapter != null)
				calendar_adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
