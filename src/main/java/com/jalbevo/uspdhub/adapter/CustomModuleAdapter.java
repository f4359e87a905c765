/*
 * Shows custom module entries as list rows and narrows them by title text and category. The
 * constructor keeps the caller's list as the displayed data, because the same object goes to
 * ArrayAdapter, and stores a private copy as the full set. filter clears the displayed list,
 * refills it from that copy and notifies the list view, so the caller's list changes with each
 * filter. getView reuses rows through ViewHolder, draws titles in the title-bar color, loads a
 * rounded thumbnail per entry and shows the published message under the title.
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
import com.jalbevo.uspdhub.models.CustomModule;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomModuleAdapter extends ArrayAdapter<CustomModule> {

    private LayoutInflater mInflater;
    /**
     * Full copy of the entries taken in the constructor. filter rebuilds the displayed list from
     * this copy each time, not from whatever the caller's list holds later.
     */
    private List<CustomModule> bulletinsList;
    /**
     * The caller's list, shared with ArrayAdapter as its backing data, so filtering edits it in
     * place.
     */
    private List<CustomModule> list = null;
    private String bult_line, bult_point;
    private final int headerColor;
    /**
     * Set once at construction and left unchanged by filter, so the divider in getView depends on
     * the original entry count, not on the filtered one.
     */
    private int list_size = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions options;

    public CustomModuleAdapter(Context context, List<CustomModule> bulletinsList) {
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
        // Rounds thumbnails with a 1000-pixel corner radius, caches them in memory and on disk,
        // and shows the app icon until the image arrives.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.app_icon)
                .considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


    /**
     * An empty text restores all entries regardless of cat. Otherwise an entry stays when its
     * title, lowercased in the default locale, contains the text and, unless cat is "All" ignoring
     * case, its getCateName value equals cat ignoring case. Example: text "yoga" with cat
     * "Classes" keeps "Morning Yoga" in category "classes" and drops it under "Sports". A null
     * text throws, as does a null title while searching.
     */
    public void filter(String charText, String cat) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(bulletinsList);
        } else {
            for (CustomModule bulletin : bulletinsList) {
                if (cat.equalsIgnoreCase("All")) {
                    if (bulletin.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(bulletin);
                    }
                } else {
                    if (bulletin.getTitle().toLowerCase(Locale.getDefault()).contains(charText) && bulletin.getCateName().equalsIgnoreCase(cat)) {
                        list.add(bulletin);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches each row's child views, including the right-arrow image, so recycled rows skip
     * findViewById; create expects the root of bulletin_list_item to be a LinearLayout.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView imageViewBulltPoint;
        public final ImageView imageViewBulltLineBottom;
        public final TextView textViewBulletinTitle;
        public final TextView textViewWeblinkCat;
        public final ImageView imageViewWebLinksRightArrow;
        public final View view_divider;

        private ViewHolder(LinearLayout rootView, ImageView imageViewBulltPoint, ImageView imageViewBulltLineBottom, TextView textViewBulletinTitle, TextView textViewWeblinkCat, ImageView imageViewWebLinksRightArrow, View view_divider) {
            this.rootView = rootView;
            this.imageViewBulltPoint = imageViewBulltPoint;
            this.imageViewBulltLineBottom = imageViewBulltLineBottom;
            this.textViewBulletinTitle = textViewBulletinTitle;
            this.textViewWeblinkCat = textViewWeblinkCat;
            this.imageViewWebLinksRightArrow = imageViewWebLinksRightArrow;
            this.view_divider = view_divider;
        }

        public static ViewHolder create(LinearLayout rootView) {
            ImageView imageViewBulltPoint = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
            ImageView imageViewBulltLineBottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
            TextView textViewBulletinTitle = (TextView) rootView.findViewById(R.id.textView_bulletin_title);
            TextView textViewWeblinkCat = (TextView) rootView.findViewById(R.id.textView_weblinkCat);
            ImageView imageViewWebLinksRightArrow = (ImageView) rootView.findViewById(R.id.imageView__WebLinks_right_arrow);
            View view_divide = rootView.findViewById(R.id.list_divider);
            return new ViewHolder(rootView, imageViewBulltPoint, imageViewBulltLineBottom, textViewBulletinTitle, textViewWeblinkCat, imageViewWebLinksRightArrow, view_divide);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated without attaching it to the parent and keeps its holder in the
        // tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.bulletin_list_item, parent, false);
            holder = ViewHolder.create((LinearLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomModule bultline = getItem(position);
        holder.textViewBulletinTitle.setText(Utils.getHtmlText(bultline.getTitle()));
        holder.textViewBulletinTitle.setTextColor(headerColor);

        // No load is started for a null or empty URL; the recycled row's image is cleared instead.
        if (bultline.getThumbUrl() != null && !bultline.getThumbUrl().equalsIgnoreCase("")) {
            imageLoader.displayImage(bultline.getThumbUrl(), holder.imageViewBulltPoint, options);
        } else {
            imageLoader.cancelDisplayTask(holder.imageViewBulltPoint);
            holder.imageViewBulltPoint.setImageDrawable(null);
        }
        holder.textViewWeblinkCat.setText(Utils.getHtmlText(bultline.getItemPublishedMessage()));
        // Only a list built with exactly one entry hides the divider.
        if (list_size == 1) {
            holder.view_divider.setVisibility(View.INVISIBLE);
        } else {
            holder.view_divider.setVisibility(View.VISIBLE);
        }
        return holder.rootView;
    }

}
