/*
 * Base fragment for a content details screen: it binds optional views from a given root view,
 * fills in the title, image, date range and an HTML body shown in a WebView, and shows or hides
 * the contact, call and share icons from string flags. A subclass must call findViewInBaseFragment
 * with its inflated layout first, because every other helper reads the view fields it sets. The
 * static str_ fields and mCompany hold the current item's data and are shared by every instance.
 * setDetailItemTitle opens a Flurry event session that onStop closes. Link taps in the WebView go
 * through MyWebViewClient, which starts at most one activity per resume.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.VideoViewActivity;
import com.jalbevo.uspdhub.activities.ContentDetailsActivity;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DeatailsBaseFragmentForContent extends Fragment {

	public View rootView;
	public boolean isPrivateModule = false;
	private LinearLayout mLyout;
	private WebView webView;
	public ImageView img_bulltin_call, img_bulltin_contactus, img_share;
	private ImageView img_details_back;
	private ImageView img_details_small;
	private TextView tv_item_title, tv_details_item_title;
	ImageLoader imageLoader;
	public LinearLayout ll_title;
	/**
	 * Static, so a value written by one instance is what every other instance of this class reads.
	 */
	public static String str_title = "";
	public static String str_title_img_url = "";
	public static String str_detail_item_title = "";
	public static String str_html_content = "";
	public static String str_description = "";
	public static String str_share_link = "";
	public static String str_iscontact_us = "";
	public static String str_alternative_number = "";
	public static String str_start_date = "";
	public static String str_end_date = "";
	public static String str_tool_id_name = "";
	public static Company mCompany;
	private TextView textView_start_date;
	private TextView textView_end_date;
	/**
	 * Gate for MyWebViewClient: true lets one intercepted URL start an activity, the first URL
	 * clears it, and onResume sets it again.
	 */
	boolean isContainsHyperLink = true;

	boolean isFromPrivateCallButton = true;

	public DeatailsBaseFragmentForContent() {
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Each lookup leaves its field unchanged when the id is absent from the layout. The title
	 * listener below has no null check, so if ll_title is missing the exception is caught here and
	 * the date views after it stay unbound.
	 */
	public void findViewInBaseFragment(View view) {
		try {
			rootView = view;
			rootView.setBackgroundColor(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()));
			if (rootView.findViewById(R.id.ll_title) != null) {
				ll_title = (LinearLayout) rootView.findViewById(R.id.ll_title);
			}
			if (rootView.findViewById(R.id.img_details_back) != null) {
				img_details_back = (ImageView) rootView.findViewById(R.id.img_details_back);
			}
			if (rootView.findViewById(R.id.img_details_small) != null) {
				img_details_small = (ImageView) rootView.findViewById(R.id.img_details_small);
			}
			if (rootView.findViewById(R.id.textView_common_title) != null) {
				tv_item_title = (TextView) rootView.findViewById(R.id.textView_common_title);
			}
			if (rootView.findViewById(R.id.img_bulltin_contactus) != null) {
				img_bulltin_contactus = (ImageView) rootView.findViewById(R.id.img_bulltin_contactus);
			}
			if (rootView.findViewById(R.id.img_bulltin_call) != null) {
				img_bulltin_call = (ImageView) rootView.findViewById(R.id.img_bulltin_call);
			}
			if (rootView.findViewById(R.id.img_share) != null) {
				img_share = (ImageView) rootView.findViewById(R.id.img_share);
			}
			if (rootView.findViewById(R.id.mLyout) != null) {
				mLyout = (LinearLayout) rootView.findViewById(R.id.mLyout);
			}
			if (rootView.findViewById(R.id.textView_item_title) != null) {
				tv_details_item_title = (TextView) rootView.findViewById(R.id.textView_item_title);
			}
			if (rootView.findViewById(R.id.webView) != null) {
				webView = (WebView) rootView.findViewById(R.id.webView);
			}
			// A title-bar tap closes a ContentDetailsActivity host; in any other host it pops the
			// fragment back stack.
			ll_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (getActivity() instanceof ContentDetailsActivity) {
						getActivity().finish();
					} else {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}
			});
			if (rootView.findViewById(R.id.textView_details_start_date) != null) {
				textView_start_date = (TextView) rootView.findViewById(R.id.textView_details_start_date);
			}
			if (rootView.findViewById(R.id.textView_details_end_date) != null) {
				textView_end_date = (TextView) rootView.findViewById(R.id.textView_details_end_date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title argument is used only to name the Flurry session, and url is the small image. An
	 * empty detailsItemtitle hides the item title view, but its text is still set. A null
	 * detailsItemtitle throws.
	 */
	public void setDetailItemTitle(String title, String url, String detailsItemtitle) {
		if (detailsItemtitle.equalsIgnoreCase("")) {
			if (tv_details_item_title != null)
				tv_details_item_title.setVisibility(View.GONE);
		}
		if (tv_details_item_title != null) {
			tv_details_item_title.setTextColor(Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
			tv_details_item_title.setText(Utils.getHtmlText(detailsItemtitle));
		}
		if (tv_item_title != null) {
			// The isEmpty guard is needed because substring(0, 1) throws on an empty string;
			// "news" becomes "News".
			String str = detailsItemtitle.isEmpty() ? detailsItemtitle
					: detailsItemtitle.substring(0, 1).toUpperCase() + detailsItemtitle.substring(1);
			tv_item_title.setText(Utils.getHtmlText(str));
			tv_item_title.setTextColor(Color.WHITE);
		}
		if (img_details_small != null) {
			ImageLoader.getInstance().displayImage(url, img_details_small, Utils.configureOptions());
		}
		/** Flurry session for the details screen */
		FlurryUtils.startEventSession(HomeFragment.TAB_NAME + "_DETAILS", title);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Uses the same session key as setDetailItemTitle, so the session opened there is the one
		// closed here.
		FlurryUtils.stopEventSession(HomeFragment.TAB_NAME + "_DETAILS");
	}

	/**
	 * Strips the midnight time text from both dates. If the results match, the start reads e.g. "D
	 * (All day)" and the end is blank. Text is appended, not replaced, so a second call repeats
	 * it.
	 */
	public void setStartEndDate() {
		// for details start date and end date
		String sDate = str_start_date.replaceAll("12:00:00 AM", "");
		String eDate = str_end_date.replaceAll("12:00:00 AM", "");
		if (sDate.equalsIgnoreCase(eDate)) {
			sDate = sDate + " (All day)";
			eDate = "";
		}

		try {
			if (textView_start_date != null) {
				textView_start_date.setVisibility(View.VISIBLE);
				textView_start_date.append(Utils.getHtmlText(" " + sDate));
				// Visibility follows the raw field, not the trimmed sDate, so a start of only
				// "12:00:00 AM" still shows its label.
				if (str_start_date.equalsIgnoreCase("")) {
					textView_start_date.setVisibility(View.GONE);
				}
			}
			if (!eDate.equalsIgnoreCase("")) {
				// The prefix is added only when an end date remains, so the all-day case appends
				// an empty string.
				eDate = "End: " + eDate;
			}
			if (textView_end_date != null) {
				textView_end_date.setVisibility(View.VISIBLE);
				textView_end_date.append(Utils.getHtmlText(eDate));
				if (str_end_date.equalsIgnoreCase("")) {
					textView_end_date.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setWebViewContent(String htmlContent) {
		// "%" becomes "%25" because loadData without base64 treats the data as URL-encoded. The
		// meta tag fixes the charset. Every "src", even in plain text, gets an onclick that
		// navigates to the element's source, and MyWebViewClient then catches that navigation.
		String text = htmlContent.replace("&amp;", "&").replace("&nbsp;", " ").replace("%", "%25").replace("<head>", "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />").replaceAll("src", " onclick=\"javascript:window.location=this.src;\" src");
		// webView must already be bound by findViewInBaseFragment, or this line throws.
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// JavaScript is needed for the injected onclick handlers to run.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadData(text, "text/html; charset=utf-8", "UTF_8");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Allows one more link tap to be handled after the user returns, for example from the
		// video screen.
		isContainsHyperLink = true;
	}

	// for HyperlinkVideoURL
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean value = false;

			if (url != null) {

				if (isContainsHyperLink) {

					Intent intent = null;

					if (url.contains("youtube.com")) {
						intent = new Intent(getActivity(), VideoViewActivity.class);
						intent.putExtra("video.url", url);
						intent.putExtra("video.type", "youtube");
					} else if (url.contains("vimeo.com")) {
						intent = new Intent(getActivity(), VideoViewActivity.class);
						intent.putExtra("video.url", url);
						intent.putExtra("video.type", "vimeo");
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}

					if (intent != null)
						startActivity(intent);
					Utils.setHomeScreenSyn(false, getActivity());
				}

				// Clearing the gate here, outside the if, means later URLs, including ones the
				// page starts by itself, are dropped until onResume.
				isContainsHyperLink = false;
				value = true;
			}
			return value;

		}

	}

	/**
	 * Shows each icon only when its flag equals "true" in any letter case; any other value hides
	 * it. A null flag throws.
	 */
	public void visibleBulletinButtons(String iscontatcus, String isAlternativenumber) {

		if (rootView != null) {
			if (!iscontatcus.toLowerCase().equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_bulltin_contactus) != null) {
					rootView.findViewById(R.id.img_bulltin_contactus).setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_bulltin_contactus) != null) {
					rootView.findViewById(R.id.img_bulltin_contactus).setVisibility(View.VISIBLE);
				}
			}

			if (!isAlternativenumber.toLowerCase().equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_bulltin_call) != null) {
					rootView.findViewById(R.id.img_bulltin_call).setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_bulltin_call) != null) {
					rootView.findViewById(R.id.img_bulltin_call).setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * check whether shareable or non-shareable
	 */
	public void showShareButton(Company company) {
		// A null company or unbound rootView leaves the icon as it is; otherwise isSharing "true"
		// shows it.
		if (company != null && rootView != null) {
			/** Show Sharing or Hide **/
			if (!company.getIsSharing().toLowerCase().equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share).setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share).setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * private content module share button function
	 */
	public void showShareButtonForPrivateContentModule(Company company) {
		// The icon shows only when sharing is "true" and the private-module preference is false;
		// every other case hides it.
		if (company != null && rootView != null) {
			/** Show Sharing or Hide **/
			if (company.getIsSharing().toLowerCase().equalsIgnoreCase("true")) {
				if (Preferences.isShowPrivateModuleShareIcon(getActivity())) {
					if (rootView.findViewById(R.id.img_share) != null) {
						rootView.findViewById(R.id.img_share).setVisibility(View.GONE);
					}
				} else {
					if (rootView.findViewById(R.id.img_share) != null) {
						rootView.findViewById(R.id.img_share).setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share).setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Unlike the other helpers, this does not check rootView, so it must run after
	 * findViewInBaseFragment.
	 */
	public void hideShareButton() {
		if (rootView.findViewById(R.id.img_share) != null) {
			rootView.findViewById(R.id.img_share).setVisibility(View.GONE);
		}
	}
}
