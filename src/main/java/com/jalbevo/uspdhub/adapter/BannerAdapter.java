/*
 * Feeds a JazzyViewPager with pages that cycle through a list of banner ads. Each page shows its
 * banner image through Universal Image Loader and passes taps to the listener. The page count is
 * the list size times LOOPS_COUNT, and instantiateItem maps each position back onto the list with
 * a modulo, so the same banners repeat as the user keeps swiping. Each page is registered with the
 * pager under its position, and destroyItem later finds the view to remove through that
 * registration.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.jazzyviewpager.OutlineContainer;
import com.jalbevo.uspdhub.models.BannerAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private JazzyViewPager mJazzyViewPager;
    private List<BannerAds> intLists;
    private Context mContext;
    /**
     * Multiplier for the page count: with 3 banners and 100 loops, the pager reports 300 pages.
     */
    public static int LOOPS_COUNT = 100;
    private OnBannerAdsClickListener mListener ;
    DisplayImageOptions options;

    public interface OnBannerAdsClickListener {
        void onBannerClick(BannerAds banner);
    }

    public BannerAdapter(Context context, List<BannerAds> intLists, JazzyViewPager jazzyViewPager, OnBannerAdsClickListener onBannerAdsClickListener) {
        this.mContext = context;
        this.intLists = intLists;
        mJazzyViewPager = jazzyViewPager;
        this.mListener = onBannerAdsClickListener;
        // The image view is cleared before each load starts, and decoding uses power-of-two
        // downsampling and RGB_565 to keep each bitmap smaller.
        options = new DisplayImageOptions.Builder().
                resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        // A null or empty list still reports one page; instantiateItem then returns a blank
        // inflated view without adding it to the container.
        return intLists != null && intLists.size()>0? intLists.size() * LOOPS_COUNT : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // When the pager has wrapped a page in an OutlineContainer, the page object is that
        // container's first child rather than the container itself.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == obj;
        } else {
            return view == obj;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) LayoutInflater.from(mContext).inflate(R.layout.layout_banner, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.banner);
        if(intLists!=null && intLists.size()>0){
            // Wraps the pager position onto the list: position 7 with 3 banners shows index 1.
            final int tempPos = position % intLists.size();
            final BannerAds bannerAds = intLists.get(tempPos);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null){
                        mListener.onBannerClick(bannerAds);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(bannerAds.getBannerImagePath(), imageview, options);
            container.addView(view, 0);
            mJazzyViewPager.setObjectForPosition(view, position);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is looked up by position in the record made in instantiateItem, not taken from
        // the object argument.
        container.removeView(mJazzyViewPager.findViewFromObject(position));
    }
}
