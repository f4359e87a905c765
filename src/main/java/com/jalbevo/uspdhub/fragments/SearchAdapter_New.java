/*
 * Displays search results as list rows, one Company per row, keeping a ViewHolder on each row view
 * as its tag so that a recycled row skips the child lookups. getView picks one of two layouts from
 * the company's short-logo flag. With the flag on, the row shows the title, the address and a city
 * line, each gated by its own string flag. Otherwise only the long logo image is shown. The flags
 * are strings compared to "true" ignoring case, and "&amp;" in the displayed text is turned back
 * into "&" before HTML rendering.
 */
package com.jalbevo.uspdhub.fragments;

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
import com.jalbevo.uspdhub.utils.Utils;

import java.util.List;

public class SearchAdapter_New extends ArrayAdapter<Company> {

	private Context mContext;
	/**
	 * Same list handed to the superclass; getCount, getItem and getView read it directly.
	 */
	private List<Company> mList;

	public SearchAdapter_New(Context context, int resource,
			List<Company> objects) {
		super(context, resource, objects);

		mContext = context;
		mList = objects;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Company getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// A null convertView means no recycled row is available, so a row is inflated and its
		// children are looked up once.
		if (convertView == null) {

			mHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.search_list_item, null);
			
			mHolder.img_profile_logo = (ImageView) convertView
					.findViewById(R.id.imageView_profileLogo);
			mHolder.tv_search_company_title = (TextView) convertView
					.findViewById(R.id.textView_search_company_title);
			mHolder.tv_search_comapay_address = (TextView) convertView
					.findViewById(R.id.textView_search_comapay_address);
			mHolder.tv_search_comapay_city = (TextView) convertView
					.findViewById(R.id.textView_search_comapay_city);
			mHolder.img_search_arrow = (ImageView) convertView
					.findViewById(R.id.imageView_search_arrow);
			mHolder.img__long_logo = (ImageView) convertView
					.findViewById(R.id.imageView_profileLogo_Long);

			// The holder is stored as the tag so the else branch can retrieve it when this view is
			// recycled.
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		Company mCompany = mList.get(position);

		// Both branches set the visibility of every view they touch, because a recycled row keeps
		// the visibility left by the company it showed before.
		if(mCompany.getIsShortLogo().equalsIgnoreCase("True")){
			mHolder.tv_search_comapay_address.setVisibility(View.VISIBLE);
			mHolder.tv_search_comapay_city.setVisibility(View.VISIBLE);
			mHolder.tv_search_company_title.setVisibility(View.VISIBLE);
			mHolder.img_profile_logo.setVisibility(View.VISIBLE);
			mHolder.img__long_logo.setVisibility(View.GONE);
			
			if ((mCompany.getIsPName().toLowerCase()
					.equalsIgnoreCase("true"))) {
				mHolder.tv_search_company_title.setText(Utils.getHtmlText(mCompany
						.getPName().trim().replace("&amp;", "&")));
				mHolder.tv_search_company_title.setVisibility(View.VISIBLE);
			} else {
				mHolder.tv_search_company_title.setVisibility(View.GONE);
			}
			if (mCompany.getIsAddress().toLowerCase()
					.equalsIgnoreCase("true")) {
				mHolder.tv_search_comapay_address.setText(Utils.getHtmlText(mCompany
						.getAddress().replace("&amp;", "&")));
				mHolder.tv_search_comapay_address.setVisibility(View.VISIBLE);
			} else {
				mHolder.tv_search_comapay_address.setVisibility(View.GONE);
			}
			// Built from up to three parts; for example city "A", state "B" and zip "123" give "A,
			// B 123", and with the state flag off it becomes "A 123".
			String city_values = "";
			if ((mCompany.getIsCity().toLowerCase()
					.equalsIgnoreCase("true"))) {
				city_values = city_values
						+ mCompany.getCity().trim().replace("&amp;", "&");
				// The comma is added only when a state will follow, so a city with an empty or
				// hidden state carries no trailing ", ".
				if ((mCompany.getIsState().toLowerCase()
						.equalsIgnoreCase("true")) && mCompany.getState().length()>0) {
					city_values = city_values + ", ";
				}
			}if ((mCompany.getIsState().toLowerCase()
					.equalsIgnoreCase("true"))) {
				city_values = city_values
						+ mCompany.getState().trim().replace("&amp;", "&");
			}
			// The zip flag may be null, in which case no zip is appended.
			if (mCompany.getIsZipCode() != null &&mCompany.getIsZipCode().toLowerCase()
					.equalsIgnoreCase("true")) {
				city_values = city_values
						+ " " + mCompany.getZipcode().trim().replace("&amp;", "&") ;
			}
			mHolder.tv_search_comapay_city
			.setText(Utils.getHtmlText(city_values));
		}else{
			// A company without a short logo shows only the long logo; the text views are hidden.
			mHolder.img__long_logo.setVisibility(View.VISIBLE);
			mHolder.tv_search_comapay_address.setVisibility(View.GONE);
			mHolder.tv_search_comapay_city.setVisibility(View.GONE);
			mHolder.tv_search_company_title.setVisibility(View.GONE);
			mHolder.img_profile_logo.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row; it is created only when a row is inflated.
	 */
	class ViewHolder {
		TextView tv_search_company_title, tv_search_comapay_address,
				tv_search_comapay_city;
		ImageView img_profile_logo, img_search_arrow, img__long_logo;

		LinearLayout rootView;
	}

}
