package com.jalbevo.uspdhub.jazzyviewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a JazzyViewPager page that draws a 2dp outline in JazzyViewPager.sOutlineColor.
 * The pager sets the outline fully opaque while it moves and calls start() to fade it out.
 */
public class OutlineContainer extends FrameLayout implements Animatable {

    private static final long FADE_DURATION = 500;

    private Paint mOutlinePaint;
    private float mAlpha = 1.0f;
    private ValueAnimator mFade;

    public OutlineContainer(Context context) {
        super(context);
        init();
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(Util.dpToPx(getResources(), 2));
        int padding = Util.dpToPx(getResources(), 10);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The outline is drawn over the children, 5dp in from the edges, inside the 10dp padding.
        int inset = Util.dpToPx(getResources(), 5);
        mOutlinePaint.setColor(JazzyViewPager.sOutlineColor);
        mOutlinePaint.setAlpha((int) (mAlpha * Color.alpha(JazzyViewPager.sOutlineColor)));
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mOutlinePaint);
    }

    /**
     * Sets the outline opacity, from 0 (hidden) to 1.
     */
    public void setOutlineAlpha(float alpha) {
        mAlpha = alpha;
        invalidate();
    }

    /**
     * Fades the outline out over FADE_DURATION; does nothing if a fade is already running.
     */
    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        mFade = ValueAnimator.ofFloat(mAlpha, 0f);
        mFade.setDuration(FADE_DURATION);
        mFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOutlineAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFade.start();
    }

    /**
     * Stops a running fade, leaving the outline at its current opacity.
     */
    @Override
    public void stop() {
        if (mFade != null) {
            mFade.cancel();
            mFade = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mFade != null && mFade.isRunning();
    }
}
