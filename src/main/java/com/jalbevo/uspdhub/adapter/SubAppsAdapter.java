/*
 * Binds Company records for a sub-app list to rows of subapps_list_item. A record whose PBName
 * matches one of three section names becomes a plain header row, and every other record becomes a
 * selectable entry. Entries reuse the short-logo and wide-logo layout logic of the search list.
 * Non-parent entries also show an action image: a delete image when already added, or an add image
 * otherwise, with both URLs read from preferences on every bind. Taps on the row or on the action
 * image go to a single listener registered through setOnItemSelectedListner, with a flag that
 * tells the two apart.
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
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubAppsAdapter extends ArrayAdapter<Company> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	private Context context;
	/**
	 * Section names compared ignoring case against getPBName in getView; a match renders the row
	 * as a header with no click handling.
	 */
	public static final String MASTERAPP="Master App";
	public static final String MyFavorites="My Favorites";
	public static final String Available="Available";
	/**
	 * isRowClick is true for a tap on the whole row and false for a tap on the action image.
	 */
	public interface onSubAppsItemSelectedListener {
		void onItemSelected(Company subapp, boolean isRowClick);
	}

	/**
	 * Read when a tap happens rather than when the row is bound, so a listener set after binding
	 * still receives taps; while it is null, taps do nothing.
	 */
	private onSubAppsItemSelectedListener itemSelectedListener;

	public void setOnItemSelectedListner(
			onSubAppsItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	/**
	 * Same view lookup as the search list's holder, run against the subapps_list_item layout.
	 */
	private static class ViewHolder {
		public final LinearLayout rootView;
		public final ImageView img_profile_logo;
		public final TextView tv_search_company_title;
		public final TextView tv_search_comapay_address;
		public final TextView tv_search_comapay_city;
		public final ImageView img_search_arrow;
		public final ImageView img__long_logo;

		private ViewHolder(LinearLayout rootView,
				ImageView imageView_profileLogo,
				TextView textView_search_company_title,
				TextView textView_search_comapay_address,
				TextView textView_search_comapay_city,
				ImageView imageView_search_arrow, ImageView img__long_logo) {
			this.rootView = rootView;
			this.img_profile_logo = imageView_profileLogo;
			this.tv_search_company_title = textView_search_company_title;
			this.tv_search_comapay_address = textView_search_comapay_address;
			this.tv_search_comapay_city = textView_search_comapay_city;
			this.img_search_arrow = imageView_search_arrow;
			this.img__long_logo = img__long_logo;
		}

		public static ViewHolder create(LinearLayout rootView) {
			ImageView imageView_profileLogo = (ImageView) rootView
					.findViewById(R.id.imageView_profileLogo);
			TextView textView_search_company_title = (TextView) rootView
					.findViewById(R.id.textView_search_company_title);
			TextView textView_search_comapay_address = (TextView) rootView
					.findViewById(R.id.textView_search_comapay_address);
			TextView textView_search_comapay_city = (TextView) rootView
					.findViewById(R.id.textView_search_comapay_city);
			ImageView imageView_search_arrow = (ImageView) rootView
					.findViewById(R.id.imageView_search_arrow);

			ImageView imageView_long_logo = (ImageView) rootView
					.findViewById(R.id.imageView_profileLogo_Long);
			return new ViewHolder(rootView, imageView_profileLogo,
					textView_search_company_title,
					textView_search_comapay_address,
					textView_search_comapay_city, imageView_search_arrow,
					imageView_long_logo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.subapps_list_item, parent, false);
			vh = ViewHolder.create((LinearLayout) view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Company item = getItem(position);
		// Entries are records whose PBName, which must be non-null, matches none of the three
		// section names ignoring case; for example "my favorites" matches MyFavorites and goes to
		// the header branch.
		if (item != null
				&& !item.getPBName().equalsIgnoreCase(MASTERAPP) && !item
						.getPBName().equalsIgnoreCase(MyFavorites) && !item
						.getPBName().equalsIgnoreCase(Available)) {
			if (item != null) {
				// Unlike the search list, a null short-logo flag is tolerated here, and neither
				// layout branch runs for it.
				if (item.getIsShortLogo() != null && item.getIsShortLogo().toLowerCase().equalsIgnoreCase("true")) {
					// Every view is reset to visible first because the row may come from a header
					// or a wide-logo entry; the name and address flags then hide what they turn
					// off.
					vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
					vh.tv_search_comapay_city.setVisibility(View.VISIBLE);
					vh.tv_search_company_title.setVisibility(View.VISIBLE);
					vh.img_profile_logo.setVisibility(View.VISIBLE);
					vh.img__long_logo.setVisibility(View.GONE);

					if (item.getIsPName().toLowerCase().equalsIgnoreCase("true")) {
						vh.tv_search_company_title.setText(Utils.getHtmlText(item.getPName().trim().replace("&amp;", "&")));
						vh.tv_search_company_title.setVisibility(View.VISIBLE);
					} else
						vh.tv_search_company_title.setVisibility(View.GONE);

					if (item.getIsAddress().toLowerCase().equalsIgnoreCase("true")) {
						vh.tv_search_comapay_address.setText(Utils.getHtmlText(item.getAddress().replace("&amp;", "&")));
						vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
					} else
						vh.tv_search_comapay_address.setVisibility(View.GONE);

					// Location line: "Austin", "TX" and "78701" with all flags on give "Austin, TX
					// 78701". The comma needs the state flag on and a non-empty state; only the
					// zip flag may be null.
					String cityStr = "";
					if (item.getIsCity().toLowerCase().equalsIgnoreCase("true")) {
						cityStr = cityStr+ item.getCity().trim().replace("&amp;", "&");
						if (item.getIsState().toLowerCase().equalsIgnoreCase("true")
								&& item.getState().length() > 0)
							cityStr = cityStr + ", ";
					}
					if (item.getIsState().toLowerCase().equalsIgnoreCase("true"))
						cityStr = cityStr + item.getState().trim().replace("&amp;","&");
					if (item.getIsZipCode() != null
							&& item.getIsZipCode().toLowerCase()
									.equalsIgnoreCase("true"))
						cityStr = cityStr + " "+ item.getZipcode().trim().replace("&amp;", "&");
					vh.tv_search_comapay_city.setText(Utils.getHtmlText(cityStr));

					imageLoader.displayImage(item.getPLogo(),
							vh.img_profile_logo, options);

				} else if (item.getIsShortLogo() != null){
					vh.img__long_logo.setVisibility(View.VISIBLE);
					vh.tv_search_comapay_address.setVisibility(View.GONE);
					vh.tv_search_comapay_city.setVisibility(View.GONE);
					vh.tv_search_company_title.setVisibility(View.GONE);
					vh.img_profile_logo.setVisibility(View.GONE);
					imageLoader.displayImage(item.getPLogo(),
							vh.img__long_logo, options);
				}
				
				// Parent entries get no action-image handler; the others get one, with an image
				// that reflects isAdded.
				if (!item.getIsParent().toLowerCase()
						.equalsIgnoreCase("true")) {
					// Already added: the action image shows the SUBAPP_DELETE preference image.
					// Both branches report the tap with isRowClick false, so the listener must
					// check isAdded itself to tell a remove from an add.
					if (item.isAdded()) {
						imageLoader.displayImage(
								Preferences.getString(
										Preferences.PrefType.SUBAPP_DELETE,
										getContext()), vh.img_search_arrow,
								options);
						vh.img_search_arrow
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (itemSelectedListener != null) {
											itemSelectedListener
													.onItemSelected(item, false);
										}
									}
								});
					} else {
						vh.img_search_arrow
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (itemSelectedListener != null) {
											itemSelectedListener
													.onItemSelected(item, false);
										}
									}
								});
						// Not yet added: shows the SUBAPP_ADD preference image instead.
						imageLoader.displayImage(
								Preferences.getString(
										Preferences.PrefType.SUBAPP_ADD,
										getContext()), vh.img_search_arrow,
								options);
					}
				} else
					vh.img_search_arrow.setOnClickListener(null);

				// A white background undoes the header colour that a recycled header row may
				// carry.
				vh.rootView.setBackgroundColor(context.getResources().getColor(
						android.R.color.white));

				// The anonymous listener captures the final item, so each bind replaces the
				// handler with one for the current record.
				vh.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemSelectedListener != null) {
							itemSelectedListener.onItemSelected(item, true);
						}
					}
				});

			}
			// The action image's visibility depends only on the app_id string resource: hidden
			// when it equals "54" ignoring case, shown otherwise. It is set after the parent
			// check, so it applies to parent entries as well.
			vh.img_search_arrow
					.setVisibility(
							getContext().getString(R.string.app_id)
									.equalsIgnoreCase("54") ? View.GONE
									: View.VISIBLE);
		} else {
			// Header row: only the address view is used, holding the raw PName with no HTML
			// conversion, on the app background colour, with the action image hidden and the row
			// click cleared.
			vh.img__long_logo.setVisibility(View.GONE);

			vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
			vh.tv_search_comapay_city.setVisibility(View.GONE);
			vh.tv_search_company_title.setVisibility(View.GONE);
			vh.img_profile_logo.setVisibility(View.GONE);
			vh.tv_search_comapay_address.setText(item.getPName());

			vh.rootView.setBackgroundColor(context.getResources().getColor(R.color.app_bg_color));
			vh.img_search_arrow.setVisibility(View.GONE);
			vh.rootView.setOnClickListener(null);
		}

		return vh.rootView;
	}

	private void bindToViews(ViewHolder vh, Company item) {

		if (item.getIsShortLogo().toLowerCase().equalsIgnoreCase("true")) {
			/*------Name------*/
			if (item.getIsPName().toLowerCase().equalsIgnoreCase("true")) {
				vh.tv_search_company_title.setText(Utils.getHtmlText(item
						.getPName().trim().replace("&amp;", "&")));
				vh.tv_search_company_title.setVisibility(View.VISIBLE);
			} else
				vh.tv_search_company_title.setVisibility(View.GONE);

			/*------Address------*/
			if (item.getIsAddress().toLowerCase().equalsIgnoreCase("true")) {
				vh.tv_search_comapay_address.setText(Utils.getHtmlText(item
						.getAddress().replace("&amp;", "&")));
				vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
			} else
				vh.tv_search_comapay_address.setVisibility(View.GONE);

			/*------Location------*/
			String cityStr = "";
			if (item.getIsCity().toLowerCase().equalsIgnoreCase("true")) {
				cityStr = cityStr
						+ item.getCity().trim().replace("&amp;", "&");
				if (item.getIsState().toLowerCase().equalsIgnoreCase("true")
						&& item.getState().length() > 0)
					cityStr = cityStr + ", ";
			}
			if (item.getIsState().toLowerCase().equalsIgnoreCase("true"))
				cityStr = cityStr
						+ item.getState().trim().replace("&amp;", "&");
			if (item.getIsZipCode() != null
					&& item.getIsZipCode().toLowerCase()
							.equalsIgnoreCase("true"))
				cityStr = cityStr
						+ " "
						+ item.getZipcode().trim().replace("&amp;", "&");
			vh.tv_search_comapay_city.setText(Utils.getHtmlText(cityStr));

			/*------Logo------*/
			vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
			vh.tv_search_comapay_city.setVisibility(View.VISIBLE);
			vh.tv_search_company_title.setVisibility(View.VISIBLE);
			vh.img_profile_logo.setVisibility(View.VISIBLE);

			vh.img_profile_logo.setVisibility(View.INVISIBLE);
		} else {
			LogUtils.LOGE("adapter", "long logo");
			vh.img_profile_logo.setVisibility(View.VISIBLE);

			vh.tv_search_comapay_address.setVisibility(View.INVISIBLE);
			vh.tv_search_comapay_city.setVisibility(View.INVISIBLE);
			vh.tv_search_company_title.setVisibility(View.INVISIBLE);
			vh.img_profile_logo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlike the search list, no preference is read here; the add and delete image URLs are
	 * fetched on each bind, so a change applies the next time a row is drawn.
	 */
	public SubAppsAdapter(Context context, List<Company> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		options = configureOptions();
	}

	/**
	 * Transparent placeholder while loading, memory and disk caching, and EXIF orientation, shared
	 * by logo and action-image loads.
	 */
	private DisplayImageOptions configureOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

}
