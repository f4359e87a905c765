/*
 * Supplies the pages of a JazzyViewPager: one inflated page per Photo in the given list. Each page
 * shows the photo's caption as HTML when it has one, and Universal Image Loader loads the image in
 * the background while a spinner shows. instantiateItem registers each new page with the pager by
 * position. destroyItem asks the pager for that position's view, so it removes the view that is
 * actually attached, which may be an OutlineContainer wrapping the page. isViewFromObject accepts
 * either the page itself or a wrapper whose first child is the page.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.jazzyviewpager.OutlineContainer;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Full-screen photo pages for PhotoDeatisActivity: one page per photo with its caption, each
 * registered with the JazzyViewPager so its transition can find the page.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    /**
     * Held by reference, so getCount reads the current size of the caller's list each time.
     */
    private final List<Photo> mPhotos;
    private final JazzyViewPager mJazzyViewPager;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every page: memory and disk caching, the ImageView cleared before loading, EXACTLY
     * scaling, RGB_565 (two bytes per pixel instead of four) and EXIF orientation applied.
     */
    private final DisplayImageOptions options;

    public ImagePagerAdapter(Context context, List<Photo> photos, JazzyViewPager jazzyViewPager) {
        mInflater = LayoutInflater.from(context);
        mPhotos = photos;
        mJazzyViewPager = jazzyViewPager;
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The pager may wrap a page in an OutlineContainer; the page is then its first child.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == obj;
        } else {
            return view == obj;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching (attachToRoot false), because the view is added to the
        // container explicitly once it is filled.
        View view = mInflater.inflate(R.layout.image_pager_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_pager_image);
        TextView captionView = (TextView) view.findViewById(R.id.textView_pager_caption);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_pager_image);

        Photo photo = mPhotos.get(position);
        // A null or empty caption hides the caption view with GONE, so it takes no space and the
        // image can use the whole page.
        if (!TextUtils.isEmpty(photo.getCaption())) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(Utils.getHtmlText(photo.getCaption()));
        } else {
            captionView.setVisibility(View.GONE);
        }

        // The spinner shows until the photo has loaded, failed or been cancelled.
        imageLoader.displayImage(photo.getPhotoPath(), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });

        container.addView(view);
        // Registered only after the view is added, so the pager can find this page by position
        // both for its transition and for destroyItem.
        mJazzyViewPager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The registered view may be wrapped in an OutlineContainer, so the pager looks up the
        // child actually attached for this position.
        View page = mJazzyViewPager.findViewFromObject(position);
        // Falls back to the object returned by instantiateItem when the pager has no view
        // registered for this position.
        container.removeView(page != null ? page : (View) object);
    }
}
