/*
 * Binds public call-button add-on items to list rows. Each row shows the title in the title-bar
 * colour, an optional description and a rounded thumbnail, and always hides the row layout's
 * category line. The constructor's list object is the one the superclass renders, and a copy taken
 * at construction is the unfiltered source. filter rewrites the shared list from that copy and
 * triggers a redraw, after which getView reads only the remaining items. Row views are recycled
 * through a ViewHolder kept in the row tag.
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
import com.jalbevo.uspdhub.models.PublicCallbuttonAddOnsItems;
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

public class PublicCallButtonAddOnsAdapter  extends ArrayAdapter<PublicCallbuttonAddOnsItems> {

        private LayoutInflater mInflater;
        /**
         * A snapshot of all items at construction, which filter always starts from. Items added to
         * the adapter later are lost on the next filter call.
         */
        private List<PublicCallbuttonAddOnsItems> bulletinsList;
        /**
         * This is the same object the superclass draws from, and filter clears and refills it in
         * place. Because of that, it must be modifiable.
         */
        private List<PublicCallbuttonAddOnsItems> list = null;
        /**
         * Read from preferences once, when the adapter is built.
         */
        private int headerColor;
        private DisplayImageOptions options;
        private ImageLoader imageLoader;

        /**
         * The array constructor copies the items into a modifiable list and hands it to the list
         * constructor, so the adapter is set up the same way for getView and filter.
         */
        public PublicCallButtonAddOnsAdapter(Context context, PublicCallbuttonAddOnsItems[] objects) {
            this(context, new ArrayList<PublicCallbuttonAddOnsItems>(Arrays.asList(objects)));
        }

        public PublicCallButtonAddOnsAdapter(Context context, java.util.List<PublicCallbuttonAddOnsItems> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            // Stores the caller's list by reference, so the caller also sees filter's changes.
            this.list = objects;
            this.bulletinsList = new ArrayList<PublicCallbuttonAddOnsItems>();
            this.bulletinsList.addAll(objects);
            this.headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR,context);
            // Builds a default configuration from the context and applies it to the library's
            // shared singleton loader.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // Shows the app icon while a thumbnail loads, caches loaded thumbnails in memory and
            // on disk, applies EXIF orientation, and rounds corners with a radius of 1000.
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
            // A row is inflated only when no recycled view exists. Otherwise the holder saved in
            // the tag avoids new lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bulletin_list_item, parent, false);
                // The cast requires the root of the row layout to be a LinearLayout.
                holder = ViewHolder.create((LinearLayout) convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            PublicCallbuttonAddOnsItems bulletins = getItem(position);
            holder.textViewBulletinTitle.setText(Utils.getHtmlText(bulletins.getTitle()));
            holder.textViewBulletinTitle.setTextColor(headerColor);

            holder.textViewPrivateCallDes.setText(Utils.getHtmlText(bulletins.getEmailDescription()));
            // Set on every bind because a recycled row keeps its previous visibility. An empty
            // description hides the line, and a null description would throw.
            holder.textViewPrivateCallDes.setVisibility(bulletins.getEmailDescription().length()>0 ? View.VISIBLE : View.GONE );
            // The shared row layout has a category line that these items never fill, so it is
            // hidden on every bind.
            holder.textViewWeblinkCat.setVisibility(View.GONE);
            // Loads the thumbnail asynchronously into the bullet image view.
            imageLoader.displayImage(bulletins.getThumbUrl(), holder.imageViewBulltPoint, options);
            return holder.rootView;
        }

        // Filters the list by title
        public void filter(String charText) {
            // Lowercasing in the default locale on both sides makes the substring test
            // case-insensitive. For example, "Help" becomes "help" and matches "Help Desk" and
            // "Get help now".
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query restores every snapshot item in its original order.
            if (charText.length() == 0) {
                list.addAll(bulletinsList);
            }
            else
            {
                for (PublicCallbuttonAddOnsItems bulletins : bulletinsList)
                {
                    if (bulletins.getTitle().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        list.add(bulletins);
                    }
                }
            }
            // Without this, the list view would keep showing rows from the previous contents.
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
             * Finds each child view by id once per inflated row. An id not in the layout leaves
             * that field null.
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
