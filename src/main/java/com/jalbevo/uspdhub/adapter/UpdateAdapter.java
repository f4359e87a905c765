/*
 * Shows update entries, with the title in the title-bar color plus description and published
 * message, in rows inflated from update_list_item, with bullet images loaded from preference URLs.
 * The constructor reads the color, both bullet URLs and the item count once; getView then reuses
 * recycled rows through a tagged ViewHolder and bind fills them. filter rebuilds the adapter's own
 * backing list from a snapshot of the constructor's items, matching on title.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Update;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class UpdateAdapter extends ArrayAdapter<Update> {

    private LayoutInflater mInflater;
    /**
     * Same List passed to super; filter clears and refills it, which changes getItem and getCount.
     */
    private List<Update> list =null;
    /**
     * Snapshot of all items at construction, the only source filter draws from.
     */
    private List<Update> updayeList;
    private final int headerColor;
    private Picasso picasso;
    private String bult_line, bult_point;
    /**
     * Set from the count at construction only; filter does not update it, so the divider rule in
     * bind follows the unfiltered size.
     */
    private int list_size = 0;
    BitmapDrawable draw;


    public UpdateAdapter(final Context context, final List<Update> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        list = objects;
        updayeList = new ArrayList<Update>();
        updayeList.addAll(objects);
        headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
        // One Picasso instance shared by every row's image loads.
        picasso = Picasso.with(context);
        bult_line = Preferences.getString(Preferences.PrefType.BulletLineImg,context);
        bult_point = Preferences.getString(Preferences.PrefType.BulletPointImg,context);
        list_size = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.update_list_item, parent, false);
            vh = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        bind(vh, position);
        return vh.rootView;
    }

    private void bind(ViewHolder vh, int position) {
        Update item = getItem(position);
        vh.tv_title.setText(Utils.getHtmlText(item.getTitle()));
        vh.tv_title.setTextColor(headerColor);
        vh.tv_description.setText(Utils.getHtmlText(item.getDescription()));
        vh.tv_date.setText(Utils.getHtmlText(item.getItemPublishedMessage()));

        // An empty URL skips the load, leaving whatever the row's image view already shows.
        if (!bult_line.equalsIgnoreCase(""))
            picasso.load(bult_line).into(vh.img_bullt_line_bottom);

        if (!bult_point.equalsIgnoreCase(""))
            picasso.load(bult_point).into(vh.img_bullt_point);

        // With exactly one item the divider is hidden but still takes up space (INVISIBLE, not
        // GONE); with list_size 2 or more it shows on every row, the last included.
        if (list_size == 1) {
            vh.view_divider.setVisibility(View.INVISIBLE);
        } else {
            vh.view_divider.setVisibility(View.VISIBLE);
        }
    }


    private static class ViewHolder {

        public final LinearLayout rootView;
        public final ImageView img_bullt_point;
        public final ImageView img_bullt_line_bottom;
        public final TextView tv_title;
        public final TextView tv_description;
        public final TextView tv_date;
        public final View view_divider;

        private ViewHolder(LinearLayout rootView, ImageView imageView_bullt_point,
                           ImageView imageView_bullt_line_bottom, TextView tv_update_item_title,
                           TextView tv_update_item_description, TextView tv_update_item_date,
                           View view_divide) {
            this.rootView = rootView;
            this.img_bullt_point = imageView_bullt_point;
            this.img_bullt_line_bottom = imageView_bullt_line_bottom;
            this.tv_title = tv_update_item_title;
            this.tv_description = tv_update_item_description;
            this.tv_date = tv_update_item_date;
            this.view_divider = view_divide;
        }

        public static ViewHolder create(LinearLayout rootView) {
            TextView tv_update_item_date = (TextView) rootView.findViewById(R.id.tv_update_item_date);
            ImageView imageView_bullt_point = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
            ImageView imageView_bullt_line_bottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
            TextView tv_update_item_title = (TextView) rootView.findViewById(R.id.tv_update_item_title);
            TextView tv_update_item_description = (TextView) rootView.findViewById(R.id.tv_update_item_description);
            View view_divide = (View) rootView.findViewById(R.id.list_divider);
            return new ViewHolder(rootView, imageView_bullt_point, imageView_bullt_line_bottom,
                    tv_update_item_title, tv_update_item_description, tv_update_item_date, view_divide);
        }
    }

    /**
     * charText must not be null. An empty query restores all items in snapshot order; otherwise
     * titles are lowercased in the default locale and kept if they contain the lowercased query,
     * so "NEWS" and "news" both keep "Weekly News".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(updayeList);
        } else {
            for (Update b : updayeList) {
                if (b.getTitle()
                        .toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    list.add(b);
                }
            }
        }
        // Redraws the list after its contents change.
        notifyDataSetChanged();
    }
}
