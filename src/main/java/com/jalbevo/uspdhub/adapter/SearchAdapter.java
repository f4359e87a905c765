/*
 * Binds a list of Company records to rows of the search_list_item layout. getView reuses rows
 * through a ViewHolder stored as the view tag, then picks one of two layouts per record: text plus
 * a small logo when the short-logo flag reads "true", or a single wide logo otherwise. Logos load
 * through the shared Universal Image Loader instance, using options built once in the constructor.
 * The add-button image URL is also read once at construction, from preferences, and loads through
 * Picasso. Each text field is shown only when its string flag reads "true" in any casing.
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<Company> {

	/**
	 * Replaced in the constructor by the SUBAPP_ADD preference; getView loads it into every row's
	 * arrow view unless it is empty.
	 */
	private String addButtonUrl = "";
	private LayoutInflater mInflater;
	/**
	 * Process-wide Universal Image Loader singleton; it must be initialised with a configuration
	 * before the first row binds, or displayImage fails.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once by configureOptions and reused for every logo load.
	 */
	DisplayImageOptions options;
	private Context context;

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than once per
	 * bind.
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

		/**
		 * Looks up the six children by id in the inflated row; an id absent from the layout yields
		 * null, and the first use of that field in getView throws.
		 */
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
		// Inflates a new row only when there is none to recycle; passing parent with attachToRoot
		// false gives the row its layout params without adding it to the parent yet.
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.search_list_item, parent, false);
			// The layout's root must be a LinearLayout or this cast throws.
			vh = ViewHolder.create((LinearLayout)view);
			view.setTag(vh);
		} else {
			// A recycled row already carries the holder set in its tag when it was first inflated.
			vh = (ViewHolder)convertView.getTag();
		}

		Company item = getItem(position);
		
		// Picasso loads the add image only when a non-empty URL was stored in the preference.
		if(!addButtonUrl.equalsIgnoreCase(""))
			Picasso.with(context).load(addButtonUrl).into(vh.img_search_arrow);

		// Flags are strings, so any casing of "true" selects the short-logo layout and any other
		// value selects the wide-logo layout; this flag must be non-null.
		if (item.getIsShortLogo().toLowerCase().equalsIgnoreCase("true")) {
			// All views are reset to visible first because the row may be recycled from a
			// wide-logo record that hid them; the name and address checks below then hide whatever
			// their flags turn off.
			vh.tv_search_comapay_address.setVisibility(View.VISIBLE);
			vh.tv_search_comapay_city.setVisibility(View.VISIBLE);
			vh.tv_search_company_title.setVisibility(View.VISIBLE);
			vh.img_profile_logo.setVisibility(View.VISIBLE);			
			vh.img__long_logo.setVisibility(View.GONE);
			
			// Ampersand entities are unescaped before the HTML conversion, so "A &amp;amp; B"
			// becomes "A &amp; B" and then renders as "A & B".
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
			
			// Builds the location line from city, state and zip, each included only when its flag
			// is on. With "Austin", "TX" and "78701" all enabled it reads "Austin, TX 78701"; with
			// the city flag off it reads "TX 78701". The comma is added only when the state flag
			// is on and the state string is non-empty.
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
			// Only the zip flag is null-checked, and a null flag leaves the zip out; the other
			// flags must be non-null.
			if (item.getIsZipCode() != null
					&& item.getIsZipCode().toLowerCase()
							.equalsIgnoreCase("true"))
				cityStr = cityStr
						+ " "
						+ item.getZipcode().trim().replace("&amp;", "&");
			vh.tv_search_comapay_city.setText(Utils.getHtmlText(cityStr));
			
			// Loads into the small logo view; the wide logo view was hidden above.
			imageLoader.displayImage(item.getPLogo(), vh.img_profile_logo,options);
			
		} else {
			// Wide-logo layout: only the wide image shows, and the four short-layout views are
			// hidden so a recycled short-logo row leaves nothing visible behind.
			vh.img__long_logo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getPLogo(), vh.img__long_logo,options);
			
			vh.tv_search_comapay_address.setVisibility(View.GONE);
			vh.tv_search_comapay_city.setVisibility(View.GONE);
			vh.tv_search_company_title.setVisibility(View.GONE);
			vh.img_profile_logo.setVisibility(View.GONE);
		}
		// rootView is the row itself, whether it was freshly inflated or recycled.
		return vh.rootView;
    }
	
	private void bindToViews(ViewHolder vh, Company item){
		if (item.getIsShortLogo().toLowerCase().equalsIgnoreCase("true")) {
			/*------Name------*/
			if (item.getIsPName().toLowerCase().equalsIgnoreCase("true")) {
				vh.tv_search_company_title.setText(Utils.getHtmlText(item.getPName().trim().replace("&amp;", "&")));
				vh.tv_search_company_title.setVisibility(View.VISIBLE);
			} else
				vh.tv_search_company_title.setVisibility(View.GONE);
			
			/*------Address------*/
			if (item.getIsAddress().toLowerCase().equalsIgnoreCase("true")) {
				vh.tv_search_comapay_address.setText(Utils.getHtmlText(item.getAddress().replace("&amp;", "&")));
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
			
			imageLoader.displayImage(item.getPLogo(), vh.img__long_logo,options);	
			
			vh.tv_search_comapay_address.setVisibility(View.INVISIBLE);
			vh.tv_search_comapay_city.setVisibility(View.INVISIBLE);
			vh.tv_search_company_title.setVisibility(View.INVISIBLE);
			vh.img_profile_logo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates its own layout and never asks
	 * the base class for views.
	 */
	public SearchAdapter(Context context, List<Company> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// Read once here, so a later preference change is seen only by adapters created
		// afterwards.
		addButtonUrl = Preferences.getString(Preferences.PrefType.SUBAPP_ADD, context);
		options = configureOptions();
	}

	/**
	 * Shows a transparent placeholder while loading, caches decoded images in memory and on disk,
	 * and honours EXIF orientation.
	 */
	private DisplayImageOptions configureOptions(){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
						.build();
	}
}
