/*
 * Shows bulletins as list rows and narrows them by title text and category. The constructor keeps
 * the caller's list as the displayed data, because that same object is handed to ArrayAdapter, and
 * stores a separate copy as the full set. filter and filterByCategory clear the displayed list,
 * refill it from that copy and then notify the list view. Because the displayed list is the
 * caller's own list, filtering changes it too. getView reuses row views through ViewHolder, colors
 * each title with the title-bar color and loads a rounded thumbnail.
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
import com.jalbevo.uspdhub.models.Bulletin;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BulletinAdapter extends ArrayAdapter<Bulletin> {

    private LayoutInflater mInflater;
    /**
     * Unfiltered copy taken once in the constructor. Each filter call rebuilds the displayed list
     * from it, so items added to the caller's list afterwards are dropped on the next filter.
     */
    private List<Bulletin> bulletinsList;
    /**
     * Same object that ArrayAdapter displays, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Bulletin> list = null;
    private String bult_line, bult_point;
    private final int headerColor;
    /**
     * Captured at construction and never updated by filtering, so the divider rule in getView
     * follows the original item count.
     */
    private int list_size = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions options;

    public BulletinAdapter(Context context, List<Bulletin> bulletinsList) {
        super(context, 0, bulletinsList);
        this.mInflater = LayoutInflater.from(context);
        this.list = bulletinsList;
        this.bulletinsList = new ArrayList<>();
        this.bulletinsList.addAll(bulletinsList);
        bult_line = Preferences.getString(Preferences.PrefType.BulletLineImg, context);
        bult_point = Preferences.getString(Preferences.PrefType.BulletPointImg, context);
        headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
        list_size = bulletinsList.size();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // Thumbnails are drawn with a 1000-pixel corner radius and cached in memory and on disk,
        // with the app icon shown while loading.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.app_icon)
                .considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader singleton with a default configuration each time an
        // adapter is constructed.
        imageLoader.init(config);
    }


    /**
     * An empty search text restores every bulletin whatever cat is. Otherwise a bulletin is kept
     * when its lowercased title contains the text and, unless cat is "All" in any letter case, its
     * category name equals cat ignoring case. For example, text "Park" with cat "news" keeps "City
     * Park Opens" filed under "News". A null text, or a null title while searching, throws.
     */
    public void filter(String charText, String cat) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(bulletinsList);
        } else {
            for (Bulletin bulletin : bulletinsList) {
                if (cat.equalsIgnoreCase("All")) {
                    if (bulletin.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(bulletin);
                    }
                } else {
                    if (bulletin.getTitle().toLowerCase(Locale.getDefault()).contains(charText) && bulletin.getCatName().equalsIgnoreCase(cat)) {
                        list.add(bulletin);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps bulletins whose category name equals the given text ignoring case; an empty text
     * restores the full set. The lowercasing does not change the match, since the comparison
     * already ignores case.
     */
    public void filterByCategory(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(bulletinsList);
        } else {
            for (Bulletin bulletin : bulletinsList) {
                if (bulletin.getCatName().equalsIgnoreCase(charText)) {
                    list.add(bulletin);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Holds a row's child views so a recycled row is rebound without repeated findViewById calls.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView imageView_bullt_point;
        public final ImageView imageView_bullt_line_bottom;
        public final TextView textView_bulletin_title;
        public final TextView textViewWebLinksCategory;
        public final View view_divider;


        private ViewHolder(LinearLayout rootView, ImageView imageView_bullt_point, ImageView imageView_bullt_line_bottom, TextView textView_bulletin_title, View view_divider, TextView textViewWebLinksCategory) {
            this.rootView = rootView;
            this.imageView_bullt_point = imageView_bullt_point;
            this.imageView_bullt_line_bottom = imageView_bullt_line_bottom;
            this.textView_bulletin_title = textView_bulletin_title;
            this.view_divider = view_divider;
            this.textViewWebLinksCategory = textViewWebLinksCategory;

        }


        public static ViewHolder create(LinearLayout rootView) {
            ImageView imageView_bullt_point = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
            ImageView imageView_bullt_line_bottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
            TextView textView_bulletin_title = (TextView) rootView.findViewById(R.id.textView_bulletin_title);
            TextView textViewWebLinkcategory = (TextView) rootView.findViewById(R.id.textView_weblinkCat);
            View view_divide = rootView.findViewById(R.id.list_divider);
            return new ViewHolder(rootView, imageView_bullt_point, imageView_bullt_line_bottom, textView_bulletin_title, view_divide, textViewWebLinkcategory);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated without attaching them to the parent, because the list view
        // attaches them itself; recycled rows carry their holder in the view tag.
        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.bulletin_list_item, parent, false);
            holder = ViewHolder.create((LinearLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bulletin bultline = getItem(position);
        holder.textView_bulletin_title.setText(Utils.getHtmlText(bultline.getTitle()));
        holder.textView_bulletin_title.setTextColor(headerColor);

        // Rows without a thumbnail URL skip loading and clear any image left from a recycled row.
        if (bultline.getThumbUrl() != null && !bultline.getThumbUrl().equalsIgnoreCase("")) {
            imageLoader.displayImage(bultline.getThumbUrl(), holder.imageView_bullt_point, options);
        } else {
            imageLoader.cancelDisplayTask(holder.imageView_bullt_point);
            holder.imageView_bullt_point.setImageDrawable(null);
        }
        // The divider is hidden only when the adapter was built with exactly one bulletin.
        if (list_size == 1) {
            holder.view_divider.setVisibility(View.INVISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
        }
        holder.textViewWebLinksCategory.setText(Utils.getHtmlText(bultline.getItemPublishedMessage()));
        return holder.rootView;
    }

}
