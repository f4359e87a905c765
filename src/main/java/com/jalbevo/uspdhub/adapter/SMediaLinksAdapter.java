/*
 * Backs a grid of social media link icons, with ArrayAdapter holding the caller's list. getView
 * inflates smedia_links_item only when it has no recycled cell, and caches the cell's ImageView in
 * a ViewHolder tag so reused cells skip findViewById. Each cell loads its image from the link's
 * image URL with the options from Utils.configureOptions, and uses the link URL as its content
 * description.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.SMediaLinks;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid adapter showing one icon per social media link. The caller's list is used as the backing
 * list, so grid positions match the caller's list positions.
 */
public class SMediaLinksAdapter extends ArrayAdapter<SMediaLinks> {

    private LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public SMediaLinksAdapter(Context context, List<SMediaLinks> objects) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default TextView layout.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        options = Utils.configureOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.smedia_links_item, parent, false);
            // The item layout's root must be a FrameLayout, or this cast throws
            // ClassCastException.
            vh = ViewHolder.create((FrameLayout) view);
            view.setTag(vh);
        } else {
            // A recycled view always carries the holder that was set as its tag when it was first
            // inflated.
            vh = (ViewHolder) convertView.getTag();
        }

        final SMediaLinks item = getItem(position);
        // The model has no name, so the link itself describes the icon.
        vh.imageViewSMediaLink.setContentDescription(item.getLinkUrl());
        imageLoader.displayImage(item.getImageUrl(), vh.imageViewSMediaLink, options);

        // rootView is the recycled convertView, or the new view inflated above.
        return vh.rootView;
    }

    private static class ViewHolder {
        public final FrameLayout rootView;
        public final ImageView imageViewSMediaLink;

        private ViewHolder(FrameLayout rootView, ImageView imageViewSMediaLink) {
            this.rootView = rootView;
            this.imageViewSMediaLink = imageViewSMediaLink;
        }

        public static ViewHolder create(FrameLayout rootView) {
            ImageView imageViewSMediaLink = (ImageView) rootView.findViewById(R.id.imageView_smedia_link);
            return new ViewHolder(rootView, imageViewSMediaLink);
        }
    }
}
