/*
 * Supplies Photo rows that show an image loaded by Universal Image Loader with an optional caption
 * over it. getView reuses each row's ViewHolder, hides an empty caption but keeps its space, and
 * hands the image path to the shared loader. The list constructor builds the display options that
 * control caching, scaling and a fade-in.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter<Photo>{
	
	private LayoutInflater mInflater;
	/**
	 * The loader's singleton must be configured elsewhere before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built only by the list constructor; the array constructor leaves it null.
	 */
	DisplayImageOptions options;
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.photo_list_item, parent, false);
            vh = ViewHolder.create((FrameLayout)view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
    
        final Photo item = getItem(position);
        
        // getCaption must not return null; an empty caption is made INVISIBLE rather than GONE, so
        // the row keeps its layout.
        if(!item.getCaption().equalsIgnoreCase("")){
        	vh.imageViewPhotoCaption.setVisibility(View.VISIBLE);
        	vh.imageViewPhotoCaption.setText(Utils.getHtmlText(item.getCaption()));
        }else{
        	vh.imageViewPhotoCaption.setVisibility(View.INVISIBLE);
        }
        
        // The loader reuses and resizes into the recycled ImageView, and the options below clear
        // it first so the row's previous photo isn't shown while the new one loads.
        imageLoader.displayImage(item.getPhotoPath(), vh.imageViewPhotoItem, options);
        
        return vh.rootView;
   }
   
    public PhotoAdapter(Context context, List<Photo> objects) {
        super(context,0, objects);
        mInflater = LayoutInflater.from(context);
        
        // Options: clear the view before loading, cache files on disk, scale exactly to the view,
        // decode as RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888, follow EXIF
        // orientation, and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
    }
    
    public PhotoAdapter(Context context, Photo[] objects) {
        super(context,0, objects);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The progress bar is looked up and kept, but getView never changes it.
     */
    private static class ViewHolder {
        public final FrameLayout rootView;
        public final ImageView imageViewPhotoItem;
        public final TextView imageViewPhotoCaption;
        public final ProgressBar progressBarPhotoItem;
        
        private ViewHolder(FrameLayout rootView,
                ImageView imageViewPhotoItem,
                TextView imageViewPhotoCaption,
                ProgressBar progressBarPhotoItem
                ) {
            this.rootView = rootView;
            this.imageViewPhotoItem=imageViewPhotoItem;
            this.imageViewPhotoCaption=imageViewPhotoCaption;
            this.progressBarPhotoItem=progressBarPhotoItem;
            
        }

        public static ViewHolder create(FrameLayout rootView) {
            
            ImageView imageViewPhotoItem=(ImageView)rootView.findViewById(R.id.imageView_photo_item);
            TextView imageViewPhotoCaption=(TextView) rootView.findViewById(R.id.imageView_photo_caption);
            ProgressBar progressBarPhotoItem=(ProgressBar) rootView.findViewById(R.id.progressBar_photo_item);
            
            return new ViewHolder(rootView,
            		imageViewPhotoItem,imageViewPhotoCaption,
            		progressBarPhotoItem
            );
        }
    }
   
}
