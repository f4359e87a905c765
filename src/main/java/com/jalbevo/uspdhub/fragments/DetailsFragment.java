/*
 * Fragment that shows one detail item. getInstance packs the company and item strings into
 * arguments. onCreate copies them into inherited fields. onCreateView inflates the layout and runs
 * the inherited setup helpers in a fixed order, then routes the call, contact-us and share icons
 * to onClick. Calling goes through a confirm dialog and then dials directly, or first asks for
 * CALL_PHONE and dials in onRequestPermissionsResult. mobileNum is kept in a field so the
 * permission callback dials the same number that the dialog showed.
 */
package com.jalbevo.uspdhub.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.ContactUsActivity;
import com.jalbevo.uspdhub.HomeActivity;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.CommonDialog;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Utils;

public class DetailsFragment extends DeatailsBaseFragment implements View.OnClickListener {

	/**
	 * Read from the "isBulletin" argument, which the factories fill from isHavingNotification; it
	 * picks the share type in onClick.
	 */
	private boolean isBulletin=false;
	/**
	 * Written by call() and read again in onRequestPermissionsResult, so it must keep its value
	 * across the permission request.
	 */
	String mobileNum = "";
	
	

	/**
	 * Stores no private-call-button key, so onCreate reads its false default and the share icon
	 * follows the module rules.
	 */
	public static DetailsFragment getInstance(Company company,String toolsTitle, String toolsImgUrl, String detailItemTitle, String htmlContent, boolean isHavingNotification, String description, String shareLink, String bulletinIsContactUs, String bulletinIsAlternativeNumber, String startDate, String endDate,boolean isPrivateModule) {
		DetailsFragment fragment = new DetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, toolsTitle);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, toolsImgUrl);
		bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, detailItemTitle);
		bundle.putString(BundleUtils.KEY_HTML_CONTENT, htmlContent);
		bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, description);
		bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, shareLink);
		bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, bulletinIsAlternativeNumber);
		bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, bulletinIsContactUs);
		bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, startDate);
		bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, endDate);
		bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
		bundle.putBoolean("isBulletin", isHavingNotification);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Same as the other factory, plus isPrivateCallButton; true makes findViews hide the share
	 * icon whatever the company allows.
	 */
	public static DetailsFragment getInstance(Company company,String toolsTitle, String toolsImgUrl, String detailItemTitle, String htmlContent, boolean isHavingNotification, String description, String shareLink, String bulletinIsContactUs, String bulletinIsAlternativeNumber, String startDate, String endDate,boolean isPrivateModule, boolean isPrivateCallButton ) {
		DetailsFragment fragment = new DetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(BundleUtils.KEY_COMPANY, company);
		bundle.putString(BundleUtils.KEY_TOOLS_TITLE, toolsTitle);
		bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, toolsImgUrl);
		bundle.putString(BundleUtils.KEY_DETAILS_ITEM_TITLE, detailItemTitle);
		bundle.putString(BundleUtils.KEY_HTML_CONTENT, htmlContent);
		bundle.putString(BundleUtils.KEY_DETAILS_DESCRIPTION, description);
		bundle.putString(BundleUtils.KEY_DETAILS_SHARELINK, shareLink);
		bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER, bulletinIsAlternativeNumber);
		bundle.putString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS, bulletinIsContactUs);
		bundle.putString(BundleUtils.KEY_DETAILS_EVENT_START_DATE, startDate);
		bundle.putString(BundleUtils.KEY_DETAILS_EVENT_END_DATE, endDate);
		bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE, isPrivateModule);
		bundle.putBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_CALL_BUTTON,isPrivateCallButton);
		bundle.putBoolean("isBulletin", isHavingNotification);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, every inherited field keeps its earlier value.
		if (getArguments() != null) {
            Bundle bundle = getArguments();
            str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
            str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
            mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
            str_detail_item_title = bundle.getString(BundleUtils.KEY_DETAILS_ITEM_TITLE);
            str_html_content = bundle.getString(BundleUtils.KEY_HTML_CONTENT);

            str_description = bundle.getString(BundleUtils.KEY_DETAILS_DESCRIPTION);
            str_share_link = bundle.getString(BundleUtils.KEY_DETAILS_SHARELINK);

            str_iscontact_us = bundle.getString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS);
            str_alternative_number = bundle.getString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER);

            str_start_date = bundle.getString(BundleUtils.KEY_DETAILS_EVENT_START_DATE);
            str_end_date = bundle.getString(BundleUtils.KEY_DETAILS_EVENT_END_DATE);
            isPrivateModule = bundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);
            // The false default covers fragments built by the first factory.
            isFromPrivateCallButton = bundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_CALL_BUTTON,false);
            isBulletin = bundle.getBoolean("isBulletin");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewParent = null;
		// With no container nothing is inflated and findViews never runs, so no icon listeners are
		// set.
		if (container == null) {
			return null;
		} else {
			View rootView = inflater.inflate(R.layout.details_frgment, container, false);
			viewParent = rootView;
			findViews(rootView);
		}
		return viewParent;
	}

	/**
	 * findViewInBaseFragment must come first, since the helpers and the listener calls below use
	 * the views it binds. Share icon order: a private call button hides it, then a public module
	 * follows showShareButton, then a private module follows its own rule.
	 */
	private void findViews(View rootView) {
		findViewInBaseFragment(rootView);
		setDetailItemTitle(str_title, str_title_img_url, str_detail_item_title);
		visibleBulletinButtons(str_iscontact_us, str_alternative_number);
		if(isFromPrivateCallButton){
			hideShareButton();
		}else{
		if(!isPrivateModule){
		showShareButton(mCompany);
		}else{
			showShareButtonForPrivateContentModule(mCompany);
		}
		}
		setWebViewContent(str_html_content);
		setStartEndDate();
		// These throw if the layout lacks any of the three icons, because their fields stay null.
		img_bulltin_call.setOnClickListener(this);
		img_bulltin_contactus.setOnClickListener(this);
		img_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LogUtils.LOGE("img_bulltin_contactus", "img_bulltin_contactus");
		if (v == img_bulltin_call) {
			call();

		} else if (v == img_bulltin_contactus) {
			LogUtils.LOGE("img_bulltin_contactus", "img_bulltin_contactus");
			Activity mActivity = getActivity();
			// Contact-us opens only from a HomeActivity host, with source type "M"; in any other
			// host the tap does nothing.
			if (mActivity instanceof HomeActivity) {
				LogUtils.LOGE("inside", "img_bulltin_contactus");
				HomeActivity contentActivity = (HomeActivity) mActivity;
				Intent mContactUsIntent = new Intent(contentActivity, ContactUsActivity.class);
				mContactUsIntent.putExtra(BundleUtils.KEY_COMPANY, mCompany);
				mContactUsIntent.putExtra(BundleUtils.KEY_TOOLS_TITLE, str_title);
				mContactUsIntent.putExtra(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
				mContactUsIntent.putExtra(BundleUtils.KEY_TOOLS_SOURCETYPE, "M");
				startActivity(mContactUsIntent);
			}
		} else if (v == img_share) {
			// Bulletin items share as type "bulletin"; others use the current tab name.
			if(isBulletin){
				 ShareDialogFragments newFragment = ShareDialogFragments.newInstance(str_detail_item_title,str_description, str_share_link,"bulletin");
			        newFragment.show(getActivity().getSupportFragmentManager(), "shareSiaolog");
			      
			}else{
			 ShareDialogFragments newFragment = ShareDialogFragments.newInstance(str_detail_item_title,str_description, str_share_link,HomeFragment.TAB_NAME);
		        newFragment.show(getActivity().getSupportFragmentManager(), "shareSiaolog");
			}
		        
		}
	}

	private void call() {
		// With no company, mobileNum keeps its last value, "" at first. Spaces are removed, so "12
		// 34 56" dials "123456".
		if(mCompany!=null){
			mobileNum = mCompany.getMobileNumber();
			mobileNum = mobileNum.replaceAll(" ", "");
		}
		final CommonDialog commonDialog = CommonDialog.newInstance("", "Are you sure you want to call " + mobileNum + "?", "OK",false);
		commonDialog.show(getActivity().getSupportFragmentManager(), "CallDialog");
		// The listener is attached after show, so it is in place before the user can press OK.
		commonDialog.setOnCommonDialogClickListener(new CommonDialog.onCommonDialogClickListenr() {
			@Override
			public void onPostiveButtonClick() {
				// On Android M or later without CALL_PHONE, this only asks for the permission; the
				// call is then made in onRequestPermissionsResult. Older versions dial at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&  getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
					Utils.setHomeScreenSyn(false, getActivity());
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE},Constants.PermissionRequest.PHONE_CALL);
				}else{
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum)));
					Utils.setHomeScreenSyn(false, getActivity());
				}
			}
		});
	}





	@Override
	public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
		switch (requestCode) {
			case Constants.PermissionRequest.PHONE_CALL:
				if (grantResults.length == 1&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum)));
					Utils.setHomeScreenSyn(false, getActivity());
				} else {
					Utils.showCustomToast(getActivity(), getString(R.string.call_permission_denied));
				}
				return;
		}
	}
}
