/*
 * Creates a PhotoFragment and packs the company, the header title and the title image URL into its
 * argument bundle under BundleUtils keys, so the fragment carries these values from the moment it
 * is built.
 */
package com.jalbevo.uspdhub.fragments;

import android.os.Bundle;

import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.BundleUtils;

/**
 * @file       PhotoFragment.java
 * @brief      To load Photo gallery tool
 */

public class PhotoFragment extends BaseFragment {

    public static PhotoFragment getInstance(Company mCompany, String str_title, String str_title_img_url){
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BundleUtils.KEY_COMPANY, mCompany);
        bundle.putString(BundleUtils.KEY_TOOLS_TITLE, str_title);
        bundle.putString(BundleUtils.KEY_TOOLS_IMG_URL, str_title_img_url);
        fragment.setArguments(bundle);

        return fragment;
    }
}
