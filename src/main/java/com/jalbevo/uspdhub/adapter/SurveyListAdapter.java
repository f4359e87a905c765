/*
 * Binds a list of surveys to rows inflated from survey_list_item, showing each survey's name in
 * the title-bar color and a status icon picked by its status code. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag and hands the item to bind. filter rewrites the same
 * list the adapter was built on, drawing from a snapshot taken in the constructor, so later
 * changes to the caller's list are not seen by filtering.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Surveys;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class SurveyListAdapter extends ArrayAdapter<Surveys> {

    /**
     * Read from preferences once at construction; a color changed later is not picked up until a
     * new adapter is built.
     */
    private final int headerColor;
    private LayoutInflater mInflater;
    /**
     * Same List object passed to super, so when filter edits it, what getItem and getCount return
     * changes with it.
     */
    private List<Surveys> list;
    /**
     * Copy of every item as it stood at construction; filter always rebuilds list from this.
     */
    private List<Surveys> original_list;

    public SurveyListAdapter(final Context context, final List<Surveys> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        list = objects;
        original_list = new ArrayList<Surveys>();
        original_list.addAll(list);
        headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // its tag saves repeating the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.survey_list_item, parent, false);
            vh = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bind(convertView, vh, getItem(position));
        // rootView is the inflated row itself, the same object as convertView.
        return vh.rootView;
    }

    private void bind(View convertView, ViewHolder vh, Surveys item) {
        // Any exception while binding is caught and printed so one bad item does not stop the list
        // from drawing; views already set before the throw keep their new values.
        try {
            vh.tv_survey_title.setText(Utils.getHtmlText(item.getSurveyName()));
            vh.tv_survey_title.setTextColor(headerColor);
            String status = item.getSurveyStatus();
            // Status "1", "2" and "3" each pick an icon URL from preferences; an empty URL skips
            // loading, and the icon a recycled row held is cleared first.
            Picasso.with(getContext()).cancelRequest(vh.img_survey_status_icon);
            vh.img_survey_status_icon.setImageDrawable(null);
            // A status other than "1", "2" or "3" loads no icon and leaves the description's
            // visibility as the recycled row had it.
            if (status.equals("1")) {
                if (!Preferences.getString(Preferences.PrefType.SurveyNew, getContext()).equalsIgnoreCase(""))
                    Picasso.with(getContext()).load(Preferences.getString(Preferences.PrefType.SurveyNew, getContext())).into(vh.img_survey_status_icon);
                vh.tv_survey_description.setVisibility(View.GONE);
            } else if (status.equals("2")) {
                vh.tv_survey_description.setVisibility(View.GONE);
                if (!Preferences.getString(Preferences.PrefType.SurveyProgress, getContext()).equalsIgnoreCase(""))
                    Picasso.with(getContext()).load(Preferences.getString(Preferences.PrefType.SurveyProgress, getContext())).into(vh.img_survey_status_icon);
            } else if (status.equals("3")) {
                // Only status "3" shows the description line, and it is filled with the completion
                // date.
                vh.tv_survey_description.setVisibility(View.VISIBLE);
                vh.tv_survey_description.setText(Utils.getHtmlText(item.getSurveyCompletedDate()));
                if (!Preferences.getString(Preferences.PrefType.SurveyCompleted, getContext()).equalsIgnoreCase(""))
                    Picasso.with(getContext()).load(Preferences.getString(Preferences.PrefType.SurveyCompleted, getContext())).into(vh.img_survey_status_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class ViewHolder {

        public final LinearLayout rootView;
        public final TextView tv_survey_title;
        public final TextView tv_survey_description;
        public final ImageView img_survey_status_icon;

        private ViewHolder(LinearLayout rootView, TextView tv_survey_title,
                            TextView tv_survey_description, ImageView img_survey_status_icon) {
            this.rootView = rootView;
            this.tv_survey_title = tv_survey_title;
            this.tv_survey_description = tv_survey_description;
            this.img_survey_status_icon = img_survey_status_icon;
        }

        /**
         * Looks up the three child views once per inflated row; the description field is bound to
         * the completion-date view.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView tv_survey_title = (TextView) rootView.findViewById(R.id.tv_survey_title);
            TextView tv_survey_description = (TextView) rootView.findViewById(R.id.tv_survey_completed_date);
            ImageView img_survey_status_icon = (ImageView) rootView.findViewById(R.id.img_survey_status_icon);
            return new ViewHolder(rootView, tv_survey_title, tv_survey_description,
                    img_survey_status_icon);
        }
    }

    /**
     * charText must not be null. An empty query restores every item; otherwise only items whose
     * name, lowercased in the default locale, contains the lowercased query are kept, e.g. "SEA"
     * keeps "Seafood Survey" but drops "Fish Count". Order follows original_list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(original_list);
        } else {
            for (Surveys b : original_list) {
                if (b.getSurveyName()
                        .toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    list.add(b);
                }
            }
        }
        // Makes the list redraw with the rebuilt contents.
        notifyDataSetChanged();
    }

}
