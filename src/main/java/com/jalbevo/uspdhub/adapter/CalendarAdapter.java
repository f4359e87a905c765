package com.jalbevo.uspdhub.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Month grid for the events calendar. The grid starts on the Sunday before the first day of the
 * shown month and ends on the Saturday after its last day, so it also holds the tail of the
 * previous month and the head of the next. Days of other months are greyed, today is highlighted
 * and days that have events get a marker.
 */
public class CalendarAdapter extends BaseAdapter {

    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFAAAAAA;
    private static final int MONTH_TEXT_COLOR = 0xFF333333;

    /**
     * Date of every grid cell as "MM/dd/yyyy", the format of the event map keys; the fragments
     * read it by grid position.
     */
    public static List<String> dayString;

    private final LayoutInflater mInflater;
    /** The fragment's month; it moves the month itself and then calls refreshDays. */
    private final Calendar month;
    private HashMap<String, List<Event>> map;
    /** Day of month of each cell of dayString. */
    private final List<Integer> dayOfMonth = new ArrayList<>();
    /** Whether each cell of dayString belongs to another month. */
    private final List<Boolean> otherMonth = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
    private final String today;
    private final int highlightColor;
    private String selectedDate;
    private ViewHolder selectedHolder;

    /**
     * @param month the month to show; it is kept, not copied, and set to its first day
     * @param map   events keyed by "MM/dd/yyyy"; may be null until setMap is called
     */
    public CalendarAdapter(Context context, Calendar month, HashMap<String, List<Event>> map) {
        this.mInflater = LayoutInflater.from(context);
        this.month = month;
        this.map = map;
        // Each new adapter replaces the shared static list, so dayString always holds the dates of
        // the newest adapter's grid.
        dayString = new ArrayList<>();
        // Formatted with df, so it compares equal to the dayString entries.
        today = df.format(Calendar.getInstance().getTime());
        highlightColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
        refreshDays();
    }

    /**
     * Markers change only when cells are bound again.
     */
    public void setMap(HashMap<String, List<Event>> map) {
        this.map = map;
    }

    /**
     * Rebuilds dayString for the current value of month.
     */
    public void refreshDays() {
        // The three lists are rebuilt together and stay index-aligned with the grid positions.
        dayString.clear();
        dayOfMonth.clear();
        otherMonth.clear();
        // The fragment moves the month with set(MONTH, m + 1), which needs the day at 1 so it
        // never rolls over into the month after.
        month.set(Calendar.DAY_OF_MONTH, 1);
        int shownMonth = month.get(Calendar.MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so this is 0 for a month starting on Sunday and 6 for one
        // starting on Saturday.
        int leadingDays = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // This ranges from 28 (a 28-day February starting on Sunday) up to 6 + 31 = 37, which
        // rounds to 42.
        int cells = leadingDays + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Whole weeks only, e.g. a 31-day month starting on Friday needs 5 + 31 = 36 -> 42 cells.
        cells = ((cells + 6) / 7) * 7;

        // Cloned so that walking the days leaves the fragment's month on day 1.
        Calendar day = (Calendar) month.clone();
        // For example, when the 1st is a Wednesday, leadingDays is 3 and the first cell is the
        // Sunday three days earlier.
        day.add(Calendar.DAY_OF_MONTH, -leadingDays);
        for (int i = 0; i < cells; i++) {
            dayString.add(df.format(day.getTime()));
            dayOfMonth.add(day.get(Calendar.DAY_OF_MONTH));
            // Comparing the month alone is enough: the grid spans at most six weeks, so a day of
            // another month never has the shown month's number.
            otherMonth.add(day.get(Calendar.MONTH) != shownMonth);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public int getCount() {
        return dayString.size();
    }

    @Override
    public Object getItem(int position) {
        return dayString.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendar_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A recycled view gets its day and flag rewritten before bind, so it never keeps a stale
        // date.
        vh.day = dayString.get(position);
        vh.otherMonth = otherMonth.get(position);
        vh.date.setText(String.valueOf(dayOfMonth.get(position)));
        bind(vh);
        return convertView;
    }

    /**
     * Highlights the tapped cell and clears the previously selected one.
     */
    public View setSelected(View view, TextView dateView) {
        ViewHolder previous = selectedHolder;
        // The view must be one returned by getView, because its tag holds the cell's holder.
        selectedHolder = (ViewHolder) view.getTag();
        selectedDate = selectedHolder.day;
        // The previous holder is rebound to clear its highlight. If the grid has recycled it, bind
        // uses the day it now shows.
        if (previous != null && previous != selectedHolder) {
            bind(previous);
        }
        bind(selectedHolder);
        return view;
    }

    /**
     * Colours a cell for its day: the selected day is filled with the highlight colour, today
     * uses it for its bold number, other months are grey, and days with events show the marker.
     */
    private void bind(ViewHolder vh) {
        // Dates compare as strings in the same "MM/dd/yyyy" form.
        boolean selected = vh.day.equals(selectedDate);
        boolean isToday = vh.day.equals(today);
        vh.rootView.setBackgroundColor(selected ? highlightColor : Color.TRANSPARENT);
        vh.date.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            vh.date.setTextColor(Color.WHITE);
        } else if (isToday) {
            vh.date.setTextColor(highlightColor);
        } else {
            vh.date.setTextColor(vh.otherMonth ? OTHER_MONTH_TEXT_COLOR : MONTH_TEXT_COLOR);
        }
        // A null map shows no markers. A date whose key maps to an empty list still shows one.
        boolean hasEvents = map != null && map.containsKey(vh.day);
        vh.eventMarker.setVisibility(hasEvents ? View.VISIBLE : View.INVISIBLE);
        // The marker is white on the selected cell so it stays visible on the highlight fill.
        vh.eventMarker.setBackgroundColor(selected ? Color.WHITE : highlightColor);
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView date;
        public final View eventMarker;
        public String day;
        public boolean otherMonth;

        private ViewHolder(View rootView) {
            this.rootView = rootView;
            this.date = (TextView) rootView.findViewById(R.id.date);
            this.eventMarker = rootView.findViewById(R.id.view_calendar_event_marker);
        }
    }
}
