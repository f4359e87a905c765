/*
 * Shows Photo items from the intent extras as a full-screen swipeable gallery on black, using a
 * pager with a stack transition. The first page shown comes from the position extra.
 * selectedPosition follows page changes, and the current page is saved under the same key, so a
 * recreated instance returns to the page the user was viewing.
 */
package com.jalbevo.uspdhub;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jalbevo.uspdhub.adapter.ImagePagerAdapter;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;

public class PhotoDeatisActivity extends AppCompatActivity {
    public static final String KEY_EXTRA_PHOTOS = "photos";
    public static final String KEY_EXTRA_POSITION = "position";
    JazzyViewPager jazzyViewPager;
    int length;
    /**
     * -1 means no page has been chosen yet, which makes onCreate take the position from the
     * intent.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setHomeScreenSyn(false, this);
        jazzyViewPager = new JazzyViewPager(this);
        jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        jazzyViewPager.setBackgroundColor(Color.BLACK);
        setContentView(jazzyViewPager);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(PhotoDeatisActivity.KEY_EXTRA_PHOTOS)) {
            ArrayList<Photo> imagesVideos = bundle.getParcelableArrayList(PhotoDeatisActivity.KEY_EXTRA_PHOTOS);
            // With no photos the pager gets no adapter and stays empty.
            if (imagesVideos == null || imagesVideos.isEmpty()) {
                return;
            }
            length = imagesVideos.size();
            // On a fresh instance this is -1, so the intent's position is used, or 0 when it is
            // absent. A saved page is applied later in onRestoreInstanceState.
            if (selectedPosition == -1) {
                selectedPosition = bundle.getInt(PhotoDeatisActivity.KEY_EXTRA_POSITION, 0);
            }
            jazzyViewPager.setAdapter(new ImagePagerAdapter(this, imagesVideos, jazzyViewPager));
            jazzyViewPager.setCurrentItem(selectedPosition);
            jazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps selectedPosition in step with swipes, so it always holds the visible
                    // page.
                    selectedPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the visible page under the same key the intent uses for the start position.
        outState.putInt(PhotoDeatisActivity.KEY_EXTRA_POSITION, jazzyViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved page replaces the start page taken from the intent;
        // any exception is swallowed and the pager keeps its current page.
        try {
            selectedPosition = savedInstanceState.getInt(PhotoDeatisActivity.KEY_EXTRA_POSITION, 0);
            jazzyViewPager.setCurrentItem(selectedPosition);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
