package com.jalbevo.uspdhub.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * ViewPager that animates the two pages on screen while it scrolls, according to a
 * TransitionEffect. Adapters register each page with setObjectForPosition so the pager can find
 * the view shown at a position; pages that were never registered are simply not animated.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        /** Plain ViewPager sliding. */
        Standard,
        /** The page coming in from the right grows out from behind the current page. */
        Stack
    }

    /** Scale of the incoming page at the start of a Stack transition. */
    private static final float STACK_SCALE_MIN = 0.5f;

    /**
     * Keyed by position. Entries are replaced but never removed, so a stale object stays here
     * until isViewFromObject no longer matches an attached child.
     */
    private final LinkedHashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();
    private TransitionEffect mEffect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    /**
     * Records the object the adapter returned from instantiateItem for a position.
     */
    public void setObjectForPosition(Object obj, int position) {
        // A later call for the same position replaces the earlier object.
        mObjs.put(position, obj);
    }

    /**
     * Returns the child showing the object registered for the position, or null when nothing was
     * registered or the page is not attached.
     */
    public View findViewFromObject(int position) {
        Object obj = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the pair on screen, and the offset runs from 0 to 1
        // as the page on its right comes in.
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);
        // Offsets this close to 0 count as rest, so float noise at the end of a scroll still
        // resets the pages.
        boolean moving = positionOffset > 0.0001f;

        if (!moving) {
            // At rest the pages are shown as they are.
            resetTransform(left);
            resetTransform(right);
        } else if (mEffect == TransitionEffect.Stack) {
            // With Standard, nothing is transformed and the pager slides the pages itself.
            animateStack(left, right, positionOffset, positionOffsetPixels);
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Keeps the right page underneath the left one, scaling it from STACK_SCALE_MIN up to full
     * size while the left page slides off.
     */
    private void animateStack(View left, View right, float positionOffset, int positionOffsetPixels) {
        if (right != null) {
            // For example, halfway through (offset 0.5) the scale is 0.5 + 0.5 * 0.5 = 0.75.
            float scale = STACK_SCALE_MIN + (1 - STACK_SCALE_MIN) * positionOffset;
            right.setScaleX(scale);
            right.setScaleY(scale);
            // This cancels the scroll. The right page sits a width plus a margin past the left
            // page, and offsetPixels of that have already scrolled in, so it stays pinned at the
            // left edge.
            right.setTranslationX(-getWidth() - getPageMargin() + positionOffsetPixels);
        }
        if (left != null) {
            // The left page is drawn over the right one, so the right one shows only as the left
            // page moves away.
            left.bringToFront();
        }
    }

    private void resetTransform(View page) {
        if (page != null) {
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setTranslationX(0f);
        }
    }
}
