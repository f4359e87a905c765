/*
 * Shows ShareItem records as rows of the share_list_item layout, each with the item's name and its
 * icon drawn as the image view's background; rows are recycled through a ViewHolder kept in the
 * view tag.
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
import com.jalbevo.uspdhub.models.ShareItem;

import java.util.List;

public class ShareItemAdapter extends ArrayAdapter<ShareItem> {

	private LayoutInflater mInflater;

	/**
	 * Holds the icon and name views so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public final LinearLayout rootView;
		public final ImageView imageViewShareItem;
		public final TextView textViewShareItemName;

		private ViewHolder(LinearLayout rootView,
				ImageView imageViewShareItem,
				TextView textViewShareItemName) {
			this.rootView = rootView;
			this.imageViewShareItem = imageViewShareItem;
			this.textViewShareItemName = textViewShareItemName;
		}

		public static ViewHolder create(LinearLayout rootView) {
			
			ImageView imageViewShareItem = (ImageView) rootView
					.findViewById(R.id.imageViewShareItem);
			TextView textViewShareItemName = (TextView) rootView
					.findViewById(R.id.textViewShareItemName);
		
			return new ViewHolder(rootView,
					imageViewShareItem, textViewShareItemName);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.share_list_item, parent, false);
			vh = ViewHolder.create((LinearLayout)view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}

		ShareItem item = getItem(position);
		vh.textViewShareItemName.setText(item.getName());
		// Passing null clears the background, so a recycled row never shows the previous item's
		// icon when the current item has none.
		vh.imageViewShareItem.setBackground(item.getIcon() != null ? item.getIcon() : null);
		return vh.rootView;
    }

	public ShareItemAdapter(Context context, List<ShareItem> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Array form of the list constructor; both pass resource 0 because getView inflates
	 * share_list_item itself.
	 */
	public ShareItemAdapter(Context context, ShareItem[] objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}
}
