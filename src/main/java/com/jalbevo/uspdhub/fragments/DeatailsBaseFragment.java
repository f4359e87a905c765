/*
 * Base fragment for detail screens that binds whichever optional views a layout has, fills them
 * with an item's title, image, dates and HTML body, and styles the contact, call and share buttons
 * with images loaded from remote addresses. findViewInBaseFragment must run first, because every
 * other method reads the view fields or rootView it sets. Item content sits in static strings, so
 * all instances share it and it persists after a fragment goes away. Link taps in the HTML leave
 * the WebView and open either VideoViewActivity or an ACTION_VIEW intent. Button images arrive
 * through asynchronous callbacks in any order, and each button gets its pressed/normal background
 * once both of its images are present.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.ui.ColorTransformation;
import com.jalbevo.uspdhub.ui.Selector;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

public class DeatailsBaseFragment extends Fragment {

	/**
	 * Static, so every instance reads the same current item; setStartEndDate reads the two date
	 * strings from here rather than taking arguments.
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
	/**
	 * Set by findViewInBaseFragment; the button methods do nothing while it is null, and the hide
	 * methods expect it to be set.
	 */
	public View rootView;
	public boolean isPrivateModule = false;
	boolean isFromPrivateCallButton = true;
	
	/**
	 * Binds the layout and looks up each view only if the layout contains it, so fields stay null
	 * for layouts without that id and later methods null-check them. An exception anywhere is
	 * printed and swallowed, so if ll_title is missing, setting its listener throws, and the date
	 * views and back icon after that step are never bound.
	 */
	public void findViewInBaseFragment(View view) {
		try {
			rootView = view;
			
			rootView.setBackgroundColor(Preferences.getColor(PrefType.APP_BG_COLOR, getActivity()));
			
			if(rootView.findViewById(R.id.ll_title)!=null){
				ll_title = (LinearLayout) rootView.findViewById(R.id.ll_title);
			}
			
			if(rootView.findViewById(R.id.img_details_back)!=null){
				img_details_back = (ImageView) rootView.findViewById(R.id.img_details_back);

			}
			if (rootView.findViewById(R.id.img_details_small) != null) {
				img_details_small = (ImageView) rootView.findViewById(R.id.img_details_small);
			}

			if(rootView.findViewById(R.id.textView_common_title)!=null){
				tv_item_title = (TextView) rootView.findViewById(R.id.textView_common_title);
			}
			
			if(rootView.findViewById(R.id.ll_bulletin_contactus_call)!=null){
				ll_bulletin_contactus_call = (LinearLayout) rootView.findViewById(R.id.ll_bulletin_contactus_call);
			}
			if(rootView.findViewById(R.id.img_bulltin_contactus)!=null){
				img_bulltin_contactus = (ImageView) rootView.findViewById(R.id.img_bulltin_contactus);
			}
			if(rootView.findViewById(R.id.img_bulltin_call)!=null){
				img_bulltin_call = (ImageView) rootView.findViewById(R.id.img_bulltin_call);
			}
			if(rootView.findViewById(R.id.img_share)!=null){
				img_share = (ImageView) rootView.findViewById(R.id.img_share);
			}
			if (rootView.findViewById(R.id.mLyout) != null) {
				mLyout = (LinearLayout) rootView.findViewById(R.id.mLyout);
			}

			if(rootView.findViewById(R.id.textView_item_title)!=null){
				tv_details_item_title = (TextView) rootView.findViewById(R.id.textView_item_title);
			}
			
			if(rootView.findViewById(R.id.webView)!=null){
				webView = (WebView) rootView.findViewById(R.id.webView);
			}
			
			// Tapping the title bar pops the fragment back stack, returning to the previous
			// screen.
			ll_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});

			if(rootView.findViewById(R.id.textView_details_start_date) != null)
				textView_start_date = (TextView) rootView.findViewById(R.id.textView_details_start_date);
			
			if(rootView.findViewById(R.id.textView_details_end_date) != null)
				textView_end_date = (TextView) rootView.findViewById(R.id.textView_details_end_date);

			// The back arrow is tinted with the title-bar color so it matches the title text
			// colored in setDetailItemTitle.
			if (img_details_back != null) {
				Picasso.with(getActivity())
						.load(R.drawable.ic_back)
						.transform(new ColorTransformation(Preferences.getColor(PrefType.TITLE_BAR_COLOR, getActivity())))
						.into(img_details_back);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Gate for MyWebViewClient; onResume sets it back to true.
	 */
	boolean isContainsHyperLink = true;
	
	/**
	 * An empty detail title hides its view, but the text and color are still applied, so the view
	 * holds an empty string. The small image is loaded asynchronously from itemUrl.
	 */
	public void setDetailItemTitle(String itemTitle, String itemUrl, String detailsItemtitle){
		
		if(detailsItemtitle.equalsIgnoreCase("")){
			if(tv_details_item_title != null)
				tv_details_item_title.setVisibility(View.GONE);
		} 
		
		if(tv_details_item_title != null){
			tv_details_item_title.setTextColor(Preferences.getColor(PrefType.TITLE_BAR_COLOR, getActivity()));
			tv_details_item_title.setText(Utils.getHtmlText(detailsItemtitle));
		} 
			
		if(tv_item_title != null){
			tv_item_title.setText(Utils.getHtmlText(itemTitle));
			tv_item_title.setTextColor(Preferences.getColor(PrefType.TITLE_BAR_COLOR, getActivity()));
		}

		if(img_details_small != null){
			ImageLoader.getInstance().displayImage(itemUrl, img_details_small, Utils.configureOptions());  
		}
		
		// Opens an analytics session named TAB_NAME plus "_DETAILS". onStop closes a session under
		// the same name, so the two names must stay identical.
		FlurryUtils.startEventSession(HomeFragment.TAB_NAME+"_DETAILS",itemTitle);
	}
	
	private ImageView img_details_back,img_details_small;
	private TextView tv_item_title,tv_details_item_title,textView_start_date,textView_end_date;
	private WebView webView;
	private LinearLayout ll_bulletin_contactus_call,mLyout;
	public ImageView img_bulltin_contactus,img_bulltin_call,img_share;
	public LinearLayout ll_title;
	
	@Override
	public void onStop() {
		super.onStop();
		
		FlurryUtils.stopEventSession(HomeFragment.TAB_NAME+"_DETAILS");
	}

	
	/**
	 * Strips midnight times, then treats equal start and end as an all-day event. If both are "D
	 * 12:00:00 AM", both become "D ", the start shows "D  (All day)", and the end text is blanked.
	 */
	public void setStartEndDate(){

		String sDate = str_start_date.replaceAll("12:00:00 AM", "");
		String eDate = str_end_date.replaceAll("12:00:00 AM", "");

		if(sDate.equalsIgnoreCase(eDate)){
			sDate = sDate+" (All day)";
			eDate = "";
		}

		try {
			if(textView_start_date != null){
				textView_start_date.setVisibility(View.VISIBLE);
				// Appends rather than replaces, so text already in the view stays in front, and
				// calling this twice adds the dates again.
				textView_start_date.append(Utils.getHtmlText(" "+sDate));

				// Hides based on the raw static string, not the stripped one. With both strings
				// empty, the all-day branch still runs, but both views end up hidden.
				if(str_start_date.equalsIgnoreCase("")){
					textView_start_date.setVisibility(View.GONE);
				}
			}

			// The prefix is only added when an end date survives the all-day merge, so an all-day
			// event shows no end line text.
			if(!eDate.equalsIgnoreCase("")){
				eDate = "End: "+eDate;
			}

			if(textView_end_date != null){
				textView_end_date.setVisibility(View.VISIBLE);
				textView_end_date.append(Utils.getHtmlText(eDate));

				if(str_end_date.equalsIgnoreCase("")){
					textView_end_date.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleans HTML for loadData. Literal percent signs are percent-encoded as %25 because
	 * loadData reads its data as URL-encoded, where a bare % would start an escape sequence. The
	 * charset meta tag is inserted only when the markup has a <head> tag.
	 */
	public void setWebViewContent(String result){
		// Entities are decoded before the % step, and neither replacement introduces a %, so the
		// encoding count stays correct.
		result = result.replace("&amp;", "&");
		result = result.replace("&nbsp;", " ");
		result = result.replace("%", "%25");
		result = result.replace("<head>", "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		// Make every image clickable so tapping it navigates to the image source
		result = result.replaceAll("src", " onclick=\"javascript:window.location=this.src;\" src");
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// JavaScript must be on for the injected onclick handlers; without it, tapping an image
		// does nothing.
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadData(result, "text/html; charset=utf-8", "UTF_8");
	}
	
	/**
	 * Any non-null URL returns true, so the WebView never navigates itself, even after the gate
	 * closes. A null URL returns false and leaves loading to the WebView.
	 */
	public class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isUrl = false;
			if (url != null) {
				if(isContainsHyperLink){
					Intent intent = null;
					// Substring checks, so "youtube.com" anywhere in the URL, including its query,
					// picks the YouTube player. YouTube is tested before Vimeo.
					if(url.contains("youtube.com")){
						intent = new Intent(getActivity(), VideoViewActivity.class);
						intent.putExtra("video.url", url);
						intent.putExtra("video.type", "youtube");
					} else if(url.contains("vimeo.com")){
						intent = new Intent(getActivity(), VideoViewActivity.class);
						intent.putExtra("video.url", url);
						intent.putExtra("video.type", "vimeo");
					} else {
						// Every other link, including image sources made clickable above, goes to
						// whatever external app handles ACTION_VIEW.
						intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					}
					if(intent != null){
						startActivity(intent);
					}
					Utils.setHomeScreenSyn(false, getActivity());
				}
				// Only the first link is followed until the fragment resumes again
				isContainsHyperLink = false;
				isUrl = true;
			}
			return isUrl;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reopens the link gate, so one link can be followed again after returning from the
		// launched activity.
		isContainsHyperLink = true;
	}
	
	/**
	 * Pairs filled asynchronously by image-load callbacks; each selector method applies only when
	 * both members of its pair are non-null.
	 */
	private Drawable drawableContactSelectd,drawableConactUsNormal,drawableCallSelectd,drawableCallNormal,drawableShareSelectd,drawableShareNormal;
	
	/**
	 * Each flag counts as on only when it equals "true", ignoring case; any other value, including
	 * "", hides the button. The flags must be non-null. For a shown button, two images load: the
	 * stored URL as the normal state, and the same URL with "_n_" swapped for "_s_" as the pressed
	 * state, e.g. "call_n_1.png" becomes "call_s_1.png".
	 */
	public void visibleBulletinButtons(String isContatcus, String isAlterNativeNumber) {
		if (rootView != null) {
			LogUtils.LOGV("isContatcus " + isContatcus,
					"isAlterNativeNumber " + isAlterNativeNumber);

			if (!isContatcus.toLowerCase()
					.equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_bulltin_contactus) != null) {
					rootView.findViewById(R.id.img_bulltin_contactus)
							.setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_bulltin_contactus) != null) {
					rootView.findViewById(R.id.img_bulltin_contactus)
							.setVisibility(View.VISIBLE);

					// replaceAll replaces every "_n_" in the URL, not just the file-name part.
					imageLoader.loadImage(Preferences.getString(PrefType.ContactButtonImg,getActivity()).replaceAll("_n_", "_s_"),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		// Skips the result if the fragment has been detached, since creating
			        		// the drawable needs the activity's resources.
			        		if (getActivity()!=null) {
			        			drawableContactSelectd = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setContactSelector();
							}
			        	}
					});
			        
					imageLoader.loadImage(Preferences.getString(PrefType.ContactButtonImg,getActivity()),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableConactUsNormal = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setContactSelector();
							}
			        	}
					});
			        
				}
			}

			// Same scheme as the contact button, using the call-button image and
			// setCallButtonSelector.
			if (!isAlterNativeNumber.toLowerCase()
					.equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_bulltin_call) != null) {
					rootView.findViewById(R.id.img_bulltin_call)
							.setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_bulltin_call) != null) {
					rootView.findViewById(R.id.img_bulltin_call)
							.setVisibility(View.VISIBLE);

					imageLoader.loadImage(Preferences.getString(PrefType.CallButtonImg,getActivity()).replaceAll("_n_", "_s_"),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableCallSelectd = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setCallButtonSelector();
							}
			        	}
					});
			        
					imageLoader.loadImage(Preferences.getString(PrefType.CallButtonImg,getActivity()),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableCallNormal = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setCallButtonSelector();
							}
			        	}
					});
					
				}
			}
		}
	}
	
	/**
	 * Does nothing when either the company or rootView is null; otherwise shows or hides the share
	 * icon based on the company's sharing flag, loading its pressed and normal images as the
	 * bulletin buttons do.
	 */
	public void showShareButton(Company company) {
		if (company != null && rootView != null) {
			
			if (!company.getIsSharing()
					.toLowerCase().equalsIgnoreCase("true")) {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share)
							.setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share)
							.setVisibility(View.VISIBLE);

					imageLoader.loadImage(Preferences.getString(PrefType.ShareButtonImg,getActivity()).replaceAll("_n_", "_s_"),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableShareSelectd = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setShareSelector();
							}
			        	}
					});
			        
					imageLoader.loadImage(Preferences.getString(PrefType.ShareButtonImg,getActivity()),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableShareNormal = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setShareSelector();
							}
			        	}
					});
					
				}
			}
		}
	}
	
	/**
	 * Differs from showShareButton only in the hide test: the icon is also hidden whenever
	 * Preferences.isShowPrivateModuleShareIcon returns true, whatever the sharing flag says.
	 */
	public void showShareButtonForPrivateContentModule(Company company) {
		if (company != null && rootView != null) {
			
			if (!company.getIsSharing()
					.toLowerCase().equalsIgnoreCase("true") || Preferences.isShowPrivateModuleShareIcon(getActivity())) {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share)
							.setVisibility(View.GONE);
				}
			} else {
				if (rootView.findViewById(R.id.img_share) != null) {
					rootView.findViewById(R.id.img_share)
							.setVisibility(View.VISIBLE);

					imageLoader.loadImage(Preferences.getString(PrefType.ShareButtonImg,getActivity()).replaceAll("_n_", "_s_"),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableShareSelectd = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setShareSelector();
							}
			        	}
					});
			        
					imageLoader.loadImage(Preferences.getString(PrefType.ShareButtonImg,getActivity()),Utils.configureOptions(), new SimpleImageLoadingListener(){
			        	@Override
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			        		if (getActivity()!=null) {
			        			drawableShareNormal = new BitmapDrawable(getActivity().getResources(), loadedImage);
			        			setShareSelector();
							}
			        	}
					});
					
				}
			}
		}
	}
	
	/**
	 * Looks the view up in rootView rather than using the cached field; it only hides the view if
	 * this layout has it.
	 */
	public void hideShareButton(){
		if (rootView.findViewById(R.id.img_share) != null) {
			rootView.findViewById(R.id.img_share)
					.setVisibility(View.GONE);
		}
	}
	
	public void hideBackButton(){
		if (rootView.findViewById(R.id.img_details_back) != null) {
			rootView.findViewById(R.id.img_details_back)
					.setVisibility(View.GONE);
		}
	}
	
	public void hideDetailsTitle(){
		if (rootView.findViewById(R.id.textView_item_title) != null) {
			rootView.findViewById(R.id.textView_item_title)
			.setVisibility(View.GONE);
}
	}
	
	private class HelpClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			LogUtils.LOGV("", "url " + url);
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host.contains(".jpg")) {
				handled = false;
				LogUtils.LOGV("", "image found");
			} else {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(i);
				handled = true;
			}
			return handled;
		}
	}
	
	/**
	 * Clears the foreground bitmap so only the background selector shows. It passes the pressed
	 * drawable first and the normal one second, and each load callback calls it, so the second
	 * callback to finish is the one that applies the background.
	 */
	public void setCallButtonSelector(){
		if(drawableCallSelectd != null && drawableCallNormal != null){
			img_bulltin_call.setImageBitmap(null);
			img_bulltin_call.setBackgroundDrawable(Selector.setSelectorDrawable(drawableCallSelectd, drawableCallNormal));
		}
	}

	/**
	 * Same two-drawable check as the call button; both share-button variants feed this method.
	 */
	public void setShareSelector(){
		if(drawableShareNormal != null && drawableShareSelectd != null){
			img_share.setImageBitmap(null);
			img_share.setBackgroundDrawable(Selector.setSelectorDrawable(drawableShareSelectd, drawableShareNormal));
		}
	}

	/**
	 * Same pattern for the contact button; it only ever runs from the contact image callbacks in
	 * visibleBulletinButtons.
	 */
	public void setContactSelector(){
		if(drawableConactUsNormal != null && drawableContactSelectd != null){
			img_bulltin_contactus.setImageBitmap(null);
			img_bulltin_contactus.setBackgroundDrawable(Selector.setSelectorDrawable(drawableContactSelectd, drawableConactUsNormal));
		}
	}

}
