/*
 * Supplies Tool rows for a horizontal list, each with an icon loaded by Picasso and a name. The
 * icon is a square of the given width, and the label is 20 pixels narrower. The row at the
 * selected index loads the tool's selected icon and every other row loads its default icon. The
 * selected icon is always prefetched so a later selection can show it from the cache.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HorizontalListAdapter extends ArrayAdapter<Tool> {
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected, so every row loads its default icon.
	 */
	int selectedIndex = -1;
	/**
	 * Default square icon size used by the array constructor; the list constructor overwrites it.
	 */
	int img_width = 50;
	private int tv_width;
	private Context context;


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.horizontal_list_item,
					parent, false);
			vh = ViewHolder.create((LinearLayout) view);
			// Sizes are set only when a row is inflated, because a recycled row keeps the layout
			// params it was given.
			setWith(vh);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Tool item = getItem(position);

		bindToViews(vh, item, position);

		return vh.rootView;
	}

	private void setWith(ViewHolder vh) {
		// FrameLayout params mean the icon's parent in the row layout is a FrameLayout; the icon
		// is a square of img_width pixels.
		vh.img_tools.setLayoutParams(new FrameLayout.LayoutParams(img_width,
				img_width));
		vh.tv_tools_name.setLayoutParams(new LinearLayout.LayoutParams(
				tv_width, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private static class ViewHolder {
		public final LinearLayout rootView;
		public final ImageView img_tools;
		public final TextView tv_tools_name;
		public final ProgressBar pb;
		private ViewHolder(LinearLayout rootView,
				ImageView btnHlistitem, TextView tvHlistitem, ProgressBar pb) {
			this.rootView = rootView; 
			this.img_tools = btnHlistitem;
			this.tv_tools_name = tvHlistitem;
			this.pb = pb;
		}

		public static ViewHolder create(LinearLayout rootView) {
			ImageView btnHlistitem = (ImageView) rootView
					.findViewById(R.id.btn_hlistitem);
			TextView tvHlistitem = (TextView) rootView
					.findViewById(R.id.tv_hlistitem);
			ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.pb_hlistview);
			return new ViewHolder(rootView, btnHlistitem, tvHlistitem,pb);
		}
	}

	public HorizontalListAdapter(Context context, List<Tool> objects, int width) {
		super(context,0, objects);
		mInflater = LayoutInflater.from(context);
		this.img_width = width;
		// With a width of 120, the icon is 120 by 120 and the label is 100 wide.
		this.tv_width = width - 20;
		this.context=context;
		
	}

	/**
	 * This constructor keeps the default icon width.
	 */
	public HorizontalListAdapter(Context context, Tool[] objects) {
		super(context,0, objects);
		mInflater = LayoutInflater.from(context);
		// With the default width of 50, the label is 30 wide.
		this.tv_width = img_width - 20;
		this.context=context;
	
	}

	private void bindToViews(final ViewHolder vh,
			final Tool item, final int position) {
		vh.tv_tools_name.setText(Utils.getHtmlText(item.getName()));
		// The selected row loads its selected icon and other rows load their default icon; in both
		// cases the progress bar is hidden only on success and stays as it was on error.
		if (selectedIndex == position)
			Picasso.with(context).load(item.getIconSelected())
					.into(vh.img_tools, new Callback() {

						@Override
						public void onSuccess() {
							vh.pb.setVisibility(ProgressBar.INVISIBLE);
						}

						@Override
						public void onError() {
							
						}
					});
		else
			Picasso.with(context).load(item.getIconDefault())
					.into(vh.img_tools, new Callback() {

						@Override
						public void onSuccess() {
							vh.pb.setVisibility(ProgressBar.INVISIBLE);

						}

						@Override
						public void onError() {
							

						}
					});
		
		// Preload the selected icon so switching selection shows it at once
		Picasso.with(context).load(item.getIconSelected()).fetch();
	}

	/**
	 * Only stores the index; rows show the change the next time getView binds them, for example
	 * after the caller calls notifyDataSetChanged.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;

	}

}
