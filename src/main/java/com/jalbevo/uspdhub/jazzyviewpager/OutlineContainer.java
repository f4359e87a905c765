package com.jalbevo.uspdhub.jazzyviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame around a JazzyViewPager page; the adapters look through it to the page, its first child.
 */
public class OutlineContainer extends FrameLayout {

    /**
     * There is no (Context, AttributeSet) constructor, so this can only be made in code, not
     * inflated from XML.
     */
    public OutlineContainer(Context context) {
        super(context);
    }
}
