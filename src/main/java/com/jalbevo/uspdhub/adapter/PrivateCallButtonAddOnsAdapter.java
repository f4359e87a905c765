/*
 * Binds private call-button add-on items to list rows. Each row shows the item's title in the
 * title-bar colour, an optional description and a rounded thumbnail loaded through Universal Image
 * Loader. The superclass renders the same list object that the constructor receives, while a copy
 * taken at construction is the unfiltered source for filter. Calling filter rebuilds that shared
 * list in place and triggers a redraw, so getView then reads only matching items through getItem.
 * Rows are recycled, with a ViewHolder kept in each row's tag so child views are looked up once
 * per inflated row.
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
import com.jalbevo.uspdhub.models.PrivateCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PrivateCallButtonAddOnsAdapter  extends ArrayAdapter<PrivateCallbuttonAddOnsItems> {

        private LayoutInflater mInflater;
        /**
         * Holds every item as it was at construction. filter always rebuilds from this copy, so
         * items added to the adapter later disappear at the next filter call.
         */
        private List<PrivateCallbuttonAddOnsItems> bulletinsList;
        /**
         * This is the same object the ArrayAdapter superclass reads for getCount and getItem, so
         * changing it changes what the list shows. It must be modifiable, because filter clears
         * it.
         */
        private List<PrivateCallbuttonAddOnsItems> list = null;
        /**
         * Read from preferences once, at construction, so a later colour change only shows in a
         * newly built adapter.
         */
        private int headerColor;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        /**
         * The array constructor copies the items into a modifiable list and hands it to the list
         * constructor, so the adapter is set up the same way for getView and filter.
         */
        public PrivateCallButtonAddOnsAdapter(Context context, PrivateCallbuttonAddOnsItems[] objects) {
            this(context, new ArrayList<PrivateCallbuttonAddOnsItems>(Arrays.asList(objects)));
        }

        public PrivateCallButtonAddOnsAdapter(Context context, java.util.List<PrivateCallbuttonAddOnsItems> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            // Keeps the caller's list by reference rather than copying it, so filter's edits also
            // reach the list the caller passed in.
            this.list = objects;
            this.bulletinsList = new ArrayList<PrivateCallbuttonAddOnsItems>();
            this.bulletinsList.addAll(objects);
            this.headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR,context);
            // Builds a default configuration from the context and applies it to the library's
            // shared singleton loader, which every adapter built this way also uses.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // While a thumbnail loads, the app icon is shown in its place. Once loaded, it is
            // cached in memory and on disk for reuse, rotated according to its EXIF data, and
            // drawn with its corners rounded by a radius of 1000.
            this.options =  new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(1000))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.app_icon)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view to reuse. Otherwise the holder
            // saved in the tag is used, which avoids repeated child lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bulletin_list_item, parent, false);
                // The cast requires the layout's root to be a LinearLayout.
                holder = ViewHolder.create((LinearLayout) convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            PrivateCallbuttonAddOnsItems bulletins = getItem(position);
            holder.textViewBulletinTitle.setText(Utils.getHtmlText(bulletins.getTitle()));
            holder.textViewBulletinTitle.setTextColor(headerColor);
            holder.textViewPrivateCallDes.setText(Utils.getHtmlText(bulletins.getEmailDescription()));
            // Visibility is set on every bind because a recycled row keeps the state its previous
            // item left. An empty description collapses the line so only the title shows, and a
            // null description would throw here.
            holder.textViewPrivateCallDes.setVisibility(bulletins.getEmailDescription().length()>0 ? View.VISIBLE : View.GONE );
            // Loads the thumbnail asynchronously into the bullet image using the shared options
            // above.
            imageLoader.displayImage(bulletins.getThumbUrl(), holder.imageViewBulltPoint, options);
            return holder.rootView;
        }

        // Filters the list by title
        public void filter(String charText) {
            // Lowercasing both the query and each title in the default locale makes the match
            // case-insensitive. For example, "Fire" becomes "fire" and matches "Fire Dept" and
            // "Campfire", but not "Police". A null query would throw here.
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query restores every snapshot item in its original order.
            if (charText.length() == 0) {
                list.addAll(bulletinsList);
            }
            else
            {
                for (PrivateCallbuttonAddOnsItems bulletins : bulletinsList)
                {
                    if (bulletins.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        list.add(bulletins);
                    }
                }
            }
            // Without this call, the list view would keep drawing rows from the old contents.
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            public final LinearLayout rootView;
            public final ImageView imageViewBulltPoint;
            public final ImageView imageViewBulltLineBottom;
            public final TextView textViewBulletinTitle;
            public final TextView textViewPrivateCallDes;
            public final TextView textViewWeblinkCat;
            public final View listDivider;

            private ViewHolder(LinearLayout rootView, ImageView imageViewBulltPoint, ImageView imageViewBulltLineBottom,
                               TextView textViewBulletinTitle, TextView textViewPrivateCallDes,TextView textViewWeblinkCat,View listDivider) {
                this.rootView = rootView;
                this.imageViewBulltPoint = imageViewBulltPoint;
                this.imageViewBulltLineBottom = imageViewBulltLineBottom;
                this.textViewBulletinTitle = textViewBulletinTitle;
                this.textViewPrivateCallDes = textViewPrivateCallDes;
                this.textViewWeblinkCat = textViewWeblinkCat;
                this.listDivider = listDivider;

            }

            /**
             * Looks up each child by id in the inflated row. findViewById returns null for an id
             * absent from the layout.
             */
            public static ViewHolder create(LinearLayout rootView) {
                ImageView imageViewBulltPoint = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
                ImageView imageViewBulltLineBottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
                TextView textViewBulletinTitle = (TextView) rootView.findViewById(R.id.textView_bulletin_title);
                TextView textViewPrivateCallDes = (TextView) rootView.findViewById(R.id.textView_private_call_des);
                TextView textViewWeblinkCat = (TextView) rootView.findViewById(R.id.textView_weblinkCat);
                View listDivider = rootView.findViewById(R.id.list_divider);
                return new ViewHolder(rootView, imageViewBulltPoint, imageViewBulltLineBottom,
                        textViewBulletinTitle, textViewPrivateCallDes,textViewWeblinkCat, listDivider);
            }
        }
    }
