/*
 * Hosts ContentDetailsFragment and hands it the intent's bundle as its arguments. The fragment
 * copies those arguments into fields inherited from DeatailsBaseFragmentForContent in onCreate,
 * and onCreateView uses them to fill the inflated details layout. onCreateView also routes the
 * call, contact-us and share taps to onClick. A call goes through a confirm dialog and, from
 * Android 6, a CALL_PHONE request whose answer returns to the fragment. mobileNum carries the
 * confirmed number across that request.
 */
package com.jalbevo.uspdhub.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.BaseActivity;
import com.jalbevo.uspdhub.ContactUsActivity;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.fragments.DeatailsBaseFragmentForContent;
import com.jalbevo.uspdhub.fragments.HomeFragment;
import com.jalbevo.uspdhub.fragments.ShareDialogFragments;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Utils;

/**
 * Full-screen content details (event, bulletin or custom-module item), used instead of the
 * details pane when the content-full-screen setting is on. The "DetailContentBundle" extra holds
 * the same keys as DetailsFragment.getInstance and becomes the fragment's arguments.
 */
public class ContentDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details);
        Utils.setHomeScreenSyn(false, this);
        // Added only on a fresh start. After recreation the fragment manager restores the fragment
        // with its arguments, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ContentDetailsFragment fragment = new ContentDetailsFragment();
            // A missing extra gives null arguments, which the fragment's onCreate skips, leaving
            // the inherited fields as they were.
            fragment.setArguments(getIntent().getBundleExtra("DetailContentBundle"));
            getSupportFragmentManager().beginTransaction().add(R.id.container_content_details, fragment).commit();
        }
    }

    /**
     * The details content on the full-screen base, whose title tap finishes this activity. Call,
     * contact and share work as in the details pane.
     */
    public static class ContentDetailsFragment extends DeatailsBaseFragmentForContent implements View.OnClickListener {

        /**
         * Chooses the share type: "bulletin" when true, HomeFragment.TAB_NAME otherwise.
         */
        private boolean isBulletin = false;
        /**
         * Written in call() and read again in onRequestPermissionsResult. It stays empty when
         * there is no company.
         */
        private String mobileNum = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Bundle getters give null for a missing string key and false for a missing
                // boolean key.
                mCompany = bundle.getParcelable(BundleUtils.KEY_COMPANY);
                str_title = bundle.getString(BundleUtils.KEY_TOOLS_TITLE);
                str_title_img_url = bundle.getString(BundleUtils.KEY_TOOLS_IMG_URL);
                str_detail_item_title = bundle.getString(BundleUtils.KEY_DETAILS_ITEM_TITLE);
                str_html_content = bundle.getString(BundleUtils.KEY_HTML_CONTENT);
                str_description = bundle.getString(BundleUtils.KEY_DETAILS_DESCRIPTION);
                str_share_link = bundle.getString(BundleUtils.KEY_DETAILS_SHARELINK);
                str_iscontact_us = bundle.getString(BundleUtils.KEY_DETAILS_BULLETIN_ISCONTACTUS);
                str_alternative_number = bundle.getString(BundleUtils.KEY_DETAILS_BULLETIN_ISALTERNATIVENUMBER);
                str_start_date = bundle.getString(BundleUtils.KEY_DETAILS_EVENT_START_DATE);
                str_end_date = bundle.getString(BundleUtils.KEY_DETAILS_EVENT_END_DATE);
                isPrivateModule = bundle.getBoolean(BundleUtils.KEY_TOOLS_IS_PRIVATE_MODULE);
                // A literal key, not a BundleUtils constant, so the sender must use exactly this
                // string.
                isBulletin = bundle.getBoolean("isBulletin");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A fragment added without a container gets no view, so the listeners below are never
            // set.
            if (container == null) {
                return null;
            }
            View view = inflater.inflate(R.layout.details_frgment, container, false);
            // Runs before the setters and listeners below, which work on views of this inflated
            // layout.
            findViewInBaseFragment(view);
            setDetailItemTitle(str_title, str_title_img_url, str_detail_item_title);
            visibleBulletinButtons(str_iscontact_us, str_alternative_number);
            // Private modules get the other share-button variant for the same company.
            if (!isPrivateModule) {
                showShareButton(mCompany);
            } else {
                showShareButtonForPrivateContentModule(mCompany);
            }
            setWebViewContent(str_html_content);
            setStartEndDate();
            img_bulltin_call.setOnClickListener(this);
            img_bulltin_contactus.setOnClickListener(this);
            img_share.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // Compared by identity with the inherited button views.
            if (v == img_bulltin_call) {
                call();
            } else if (v == img_bulltin_contactus) {
                Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                intent.putExtra(BundleUtils.KEY_COMPANY, mCompany);
                intent.putExtra(BundleUtils.KEY_TOOLS_TITLE, str_title);
                intent.putExtra(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
                // The source type "M" is passed to ContactUsActivity as it is.
                intent.putExtra(BundleUtils.KEY_TOOLS_SOURCETYPE, "M");
                startActivity(intent);
            } else if (v == img_share) {
                ShareDialogFragments shareDialog = ShareDialogFragments.newInstance(str_detail_item_title, str_description,
                        str_share_link, isBulletin ? "bulletin" : HomeFragment.TAB_NAME);
                shareDialog.show(getActivity().getSupportFragmentManager(), "shareSiaolog");
            }
        }

        /**
         * Confirms, then calls the company number; without CALL_PHONE the permission is asked
         * first and the call placed when it is granted.
         */
        private void call() {
            if (mCompany != null) {
                // Spaces are removed so the tel: URI holds digits only, e.g. "555 123 4567"
                // becomes "5551234567".
                mobileNum = mCompany.getMobileNumber().replaceAll(" ", "");
            }
            AppCustomDialogFragment dialog = AppCustomDialogFragment.newInstance("", "Are you sure you want to call " + mobileNum + "?", "OK", "Cancel");
            dialog.show(getActivity().getSupportFragmentManager(), "CallDialog");
            dialog.setPostiveButtonClickListener(new AppCustomDialogFragment.onPositiveButtonClickListener() {
                @Override
                public void onButtonClick() {
                    Utils.setHomeScreenSyn(false, getActivity());
                    // Below Android 6 the permission comes with installation, so the call is
                    // placed straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The fragment's own requestPermissions sends the answer to this
                        // fragment's onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PermissionRequest.PHONE_CALL);
                    } else {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum)));
                    }
                }
            });
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == Constants.PermissionRequest.PHONE_CALL) {
                // Exactly one permission was asked, so anything but a single grant, including an
                // empty result, counts as a refusal.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the mobileNum stored before the request, the same number the dialog
                    // showed.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobileNum)));
                } else {
                    Utils.showCustomToast(getActivity(), getString(R.string.call_permission_denied));
                }
            }
        }
    }
}
