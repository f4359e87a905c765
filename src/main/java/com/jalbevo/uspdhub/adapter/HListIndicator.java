/*
 * Draws a row of dot indicators inside a HorizontalScrollView, blue for the selected index and
 * black for the rest. The constructor fixes the dot count and the selected index starts at -1,
 * meaning none. setIndicator creates and adds the dots; setSlectedIndex only recolours dots once
 * they exist, so an index set earlier takes effect when setIndicator runs.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.jalbevo.uspdhub.ui.Gradient;

public class HListIndicator {
	private int selectedIndex;
	private GradientDrawable selected_gradient;
	private GradientDrawable default_gradient;
	private Context context;
	private ImageView[] imageViews;
	private int indicatorSize;
	
	public HListIndicator(Context context, int ind_size){
		selectedIndex = -1;
		indicatorSize = 0;
		this.context = context;
		default_gradient = Gradient.getCircleGradient(Color.BLACK, Color.BLACK,5.0f);
		selected_gradient = Gradient.getCircleGradient(Color.BLUE, Color.BLUE,5.0f);
		this.indicatorSize = ind_size ;
	}
	/**
	 * Adds new views each time it is called; with a size of 3 and a selected index of 1, the
	 * middle of three dots is blue.
	 */
	public void setIndicator(HorizontalScrollView hsv_indicator) {
		imageViews = new ImageView[indicatorSize];
		for (int i = 0; i < indicatorSize; i++) {
			imageViews[i] = new ImageView(context);
			if(selectedIndex == i)
				imageViews[i].setBackgroundDrawable(selected_gradient);
			else
				imageViews[i].setBackgroundDrawable(default_gradient);
			hsv_indicator.addView(imageViews[i]);
		}
	}
	 
	/**
	 * An index outside 0 to size minus 1, such as -1, leaves every dot black.
	 */
	public void setSlectedIndex(int pos) {
		selectedIndex = pos;
		notifyDataSetChanged();
	} 
	
	private void notifyDataSetChanged() {
		if(imageViews != null){
			for (int i = 0; i < indicatorSize; i++) {
				if(selectedIndex == i)
					imageViews[i].setBackgroundDrawable(selected_gradient);
				else
					imageViews[i].setBackgroundDrawable(default_gradient);
			}
		}
	}
}
