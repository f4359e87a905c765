/*
 * Shows events as list rows and filters them by title. The constructor keeps the caller's list as
 * the displayed data shared with ArrayAdapter and copies it as the full set. filter clears the
 * displayed list and refills it from the copy, which also changes the caller's list. getView
 * handles inflation and holder reuse, then calls bind, which fills the title, description and
 * published message. bind also builds a date badge: getStartDate reparses the start date and
 * reformats it as HTML, which is rendered on the footer color.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class is customize event list item
 */
public class EventListAdapter extends ArrayAdapter<Event> {


    private LayoutInflater mInflater;
    /**
     * Unfiltered copy made at construction; filter always rebuilds the displayed list from it.
     */
    private List<Event> eventList;
    private List<Event> list = null;
    private String bult_line, bult_point;
    private final int headerColor;
    private final int footerColor;
    private int list_size = 0;
    /**
     * Parses the stored start date with the app's date-time pattern. Both formats use the default
     * locale, so the month abbreviation follows the device language.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
    SimpleDateFormat targetDateFormat = new SimpleDateFormat("MMM dd");

    public EventListAdapter(Context context, List<Event> eventList) {
        super(context, 0, eventList);
        this.mInflater = LayoutInflater.from(context);
        this.list = eventList;
        this.eventList = new ArrayList<>();
        this.eventList.addAll(this.list);
        headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
        footerColor = Preferences.getColor(Preferences.PrefType.FOOTER_COLOR, context);
        bult_line = Preferences.getString(Preferences.PrefType.BulletLineImg, context);
        bult_point = Preferences.getString(Preferences.PrefType.BulletPointImg, context);
        list_size = eventList.size();
    }


    /**
     * Keeps events whose title, lowercased in the default locale, contains the lowercased text; an
     * empty text restores every event. For example, "fair" keeps "County Fair". A null text, or a
     * null title while searching, throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(eventList);
        } else {
            for (Event event : eventList) {
                if (event.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    list.add(event);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Turns a stored start date into HTML with the month above a bold day: a date that formats as
     * "Mar 05" becomes "Mar<br><b>05</b>". If parsing fails, the stack trace is printed and the
     * raw input is returned unchanged.
     */
    private String getStartDate(String dateTime) {
        String str = dateTime;
        try {
            Date date = dateTimeFormat.parse(dateTime);
            String targetDateStr = targetDateFormat.format(date);
            String[] strArr = targetDateStr.split(" ");
            // Only a two-part result is rebuilt; any other number of parts leaves the raw input as
            // the result.
            if(strArr.length==2)
                str = strArr[0] + "<br><b>" + strArr[1] + "</b>";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView img_bullt_point;
        public final ImageView img_bullt_line_bottom;
        public final TextView tv_event_item_title;
        public final TextView tv_event_item_description;
        public final TextView tv_event_list_start_date;
        public final TextView tv_event_list_end_date;
        public final TextView tv_event_start_date;
        public final View view_divider;


        /**
         * Arguments differ in order from the fields: view_divider comes before
         * tv_event_start_date, and create passes them in that order.
         */
        private ViewHolder(LinearLayout rootView, ImageView imageView_bullt_point, ImageView imageView_bullt_line_bottom, TextView tv_event_item_title,
                           TextView tv_event_item_description, TextView tv_event_list_start_date, TextView tv_event_list_end_date, View view_divider, TextView tv_event_start_date) {
            this.rootView = rootView;
            this.img_bullt_point = imageView_bullt_point;
            this.img_bullt_line_bottom = imageView_bullt_line_bottom;
            this.tv_event_item_title = tv_event_item_title;
            this.tv_event_item_description = tv_event_item_description;
            this.tv_event_list_start_date = tv_event_list_start_date;
            this.tv_event_list_end_date = tv_event_list_end_date;
            this.view_divider = view_divider;
            this.tv_event_start_date = tv_event_start_date;

        }


        public static ViewHolder create(LinearLayout rootView) {
            ImageView img_bullt_point = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
            ImageView img_bullt_line_bottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
            TextView tv_event_item_title = (TextView) rootView.findViewById(R.id.tv_event_item_title);
            TextView tv_event_item_description = (TextView) rootView.findViewById(R.id.tv_event_item_description);
            TextView tv_event_list_start_date = (TextView) rootView.findViewById(R.id.tv_event_list_start_date);
            TextView tv_event_list_end_date = (TextView) rootView.findViewById(R.id.tv_event_list_end_date);
            View view_divide = rootView.findViewById(R.id.list_divider);
            TextView tv_event_start_date = (TextView) rootView.findViewById(R.id.tv_event_start_date);
            return new ViewHolder(rootView, img_bullt_point, img_bullt_line_bottom, tv_event_item_title,
                    tv_event_item_description, tv_event_list_start_date, tv_event_list_end_date, view_divide, tv_event_start_date);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.event_list_item, parent, false);
            holder = ViewHolder.create((LinearLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, getItem(position));
        return holder.rootView;
    }

    private void bind(final ViewHolder holder, final Event event) {
        holder.tv_event_item_title.setText(Utils.getHtmlText(event.getTitle()));
        holder.tv_event_item_title.setTextColor(headerColor);
        holder.tv_event_item_description.setText(Utils.getHtmlText(event.getDescription()));
        // The published message goes into the view named for the list start date, while the
        // formatted start date goes into tv_event_start_date.
        holder.tv_event_list_start_date.setText(Utils.getHtmlText(event.getItemPublishedMessage()));

        String startDateStr = getStartDate(event.getStartDate());
        // Html.fromHtml turns the <br> and <b> tags from getStartDate into a line break and a bold
        // day; a raw date returned on parse failure is shown as it is.
        Spanned spanned = Html.fromHtml(startDateStr);
        holder.tv_event_start_date.setText(spanned);
        holder.tv_event_start_date.setBackgroundColor(footerColor);
        // The divider is hidden only when the adapter was built with exactly one event.
        if (list_size == 1) {
            holder.view_divider.setVisibility(View.INVISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
        }

    }


}
