/*
 * Binds private smart-connect entries to list rows. Each row shows a title, an optional
 * description, a last-scanned line and a rounded thumbnail. An entry whose clickable flag reads
 * "False", in any letter case, is drawn in the disable colour, and isEnabled reports it as not
 * selectable. The superclass renders the constructor's list object directly, while a copy taken at
 * construction is the source that filter narrows by title into that same list before triggering a
 * redraw. Row views are recycled through a ViewHolder stored in each row's tag.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.PrivateSmartConnect;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrivateSmartConnectListAdapter extends ArrayAdapter<PrivateSmartConnect> {

        private LayoutInflater mInflater;
        /**
         * This snapshot of all entries is the only source filter reads from, so entries added to
         * the adapter after construction are dropped by the next filter call.
         */
        private List<PrivateSmartConnect> bulletinsList;
        /**
         * This is shared with the ArrayAdapter superclass, which renders it. filter clears it, so
         * the constructor must be given a modifiable list.
         */
        private List<PrivateSmartConnect> list = null;
        private int headerColor;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        public PrivateSmartConnectListAdapter(Context context, java.util.List<PrivateSmartConnect> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            this.list = objects;
            this.bulletinsList = new ArrayList<PrivateSmartConnect>();
            this.bulletinsList.addAll(objects);
            // Read once, at construction. It is the title colour for clickable rows.
            this.headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR,context);
            // Builds a default configuration from the context and applies it to the library's
            // shared singleton loader.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // While a thumbnail loads, the app icon is shown. Loaded thumbnails are cached in
            // memory and on disk, rotated according to EXIF data, and drawn with a corner radius
            // of 1000.
            this.options =  new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(1000)) // rounded corner bitmap
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.app_icon)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Otherwise the holder from
            // the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bulletin_list_item, parent, false);
                // The cast requires the layout's root to be a LinearLayout.
                holder = ViewHolder.create((LinearLayout) convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            PrivateSmartConnect bulletins = getItem(position);
            holder.textViewBulletinTitle.setText(Utils.getHtmlText(bulletins.getTitle()));
            holder.textViewBulletinTitle.setTextColor(headerColor);
            holder.textViewPrivateCallDes.setText(Utils.getHtmlText(bulletins.getEmailDescription()));
            // Recycled rows keep old visibility, so it is set on every bind. An empty description
            // hides the line, and a null description would throw.
            holder.textViewPrivateCallDes.setVisibility(bulletins.getEmailDescription().length()>0 ? View.VISIBLE : View.GONE );
            // The text is the fixed label followed by the date string, for example "Last Scanned
            // At: " plus "X" gives "Last Scanned At: X".
            holder.textViewWeblinkCat.setText(String.format("%s%s", "Last Scanned At: ", bulletins.getLastScannedDate()));
            // The line is hidden only when the date is exactly "". A null date would throw.
            holder.textViewWeblinkCat.setVisibility(bulletins.getLastScannedDate().equals("")? View.GONE :View.VISIBLE);
            imageLoader.displayImage(bulletins.getThumbUrl(), holder.imageViewBulltPoint, options);
            // Colours are set in both branches because a recycled row may still carry the previous
            // entry's disable colour. This branch overrides the title colour set a few lines
            // above.
            if(bulletins.getIsClickable().equalsIgnoreCase("False")) {
                holder.textViewBulletinTitle.setTextColor(getContext().getResources().getColor(R.color.disable));
                holder.textViewPrivateCallDes.setTextColor(getContext().getResources().getColor(R.color.disable));
                holder.textViewWeblinkCat.setTextColor(getContext().getResources().getColor(R.color.disable));
            } else {
                holder.textViewBulletinTitle.setTextColor(headerColor);
                holder.textViewPrivateCallDes.setTextColor(Color.BLACK);
                holder.textViewWeblinkCat.setTextColor(Color.BLACK);
            }
            return holder.rootView;
        }

        @Override
        public boolean isEnabled(int position) {
            // disable a specific item
            PrivateSmartConnect item = getItem(position);
            // Only a flag equal to "false", ignoring case, disables the row. Any other value,
            // including "", leaves it enabled, and a null flag would throw.
            return !item.getIsClickable().equalsIgnoreCase("False");
        }

        // Filters the list by title
        public void filter(String charText) {
            // Both the query and each title are lowercased in the default locale, so matching is
            // case-insensitive. For example, "Lab" becomes "lab" and matches "Main Lab" and "Label
            // Room".
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query brings back every snapshot entry in its original order.
            if (charText.length() == 0) {
                list.addAll(bulletinsList);
            }
            else
            {
                for (PrivateSmartConnect bulletins : bulletinsList)
                {
                    if (bulletins.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        list.add(bulletins);
                    }
                }
            }
            // Tells the list view that the shared list changed so it redraws its rows.
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            public final LinearLayout rootView;
            public final ImageView imageViewBulltPoint;
            public final TextView textViewBulletinTitle;
            public final TextView textViewPrivateCallDes;
            public final TextView textViewWeblinkCat;
            public final View listDivider;

            private ViewHolder(LinearLayout rootView, ImageView imageViewBulltPoint,
                               TextView textViewBulletinTitle, TextView textViewPrivateCallDes, TextView textViewWeblinkCat,
                               View listDivider) {
                this.rootView = rootView;
                this.imageViewBulltPoint = imageViewBulltPoint;
                this.textViewBulletinTitle = textViewBulletinTitle;
                this.textViewPrivateCallDes = textViewPrivateCallDes;
                this.textViewWeblinkCat = textViewWeblinkCat;
                this.listDivider = listDivider;
            }

            /**
             * Resolves each child once per inflated row. An id missing from the layout yields a
             * null field.
             */
            public static ViewHolder create(LinearLayout rootView) {
                ImageView imageViewBulltPoint = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
                TextView textViewBulletinTitle = (TextView) rootView.findViewById(R.id.textView_bulletin_title);
                TextView textViewPrivateCallDes = (TextView) rootView.findViewById(R.id.textView_private_call_des);
                TextView textViewWeblinkCat = (TextView) rootView.findViewById(R.id.textView_weblinkCat);
                View listDivider = rootView.findViewById(R.id.list_divider);
                return new ViewHolder(rootView, imageViewBulltPoint,
                        textViewBulletinTitle, textViewPrivateCallDes,textViewWeblinkCat,listDivider);
            }
        }
    }
