package com.jalbevo.uspdhub.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Indeterminate circular spinner: an arc that turns on its own for as long as the view is drawn,
 * so callers only show or hide it. The arc colour is set with setBarColor.
 */
public class ProgressWheel extends View {

    /** Size used for wrap_content, in dp. */
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int BAR_WIDTH_DP = 3;
    /** Length of the arc in degrees. */
    private static final float SWEEP_ANGLE = 100f;
    /** Turning speed in degrees per second. */
    private static final float DEGREES_PER_SECOND = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mAngle;
    private long mLastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(dpToPx(BAR_WIDTH_DP));
        mBarPaint.setColor(0xAA000000);
    }

    /**
     * Sets the colour of the spinning arc.
     */
    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap_content the wheel is 40dp plus padding; resolveSize lets an exact or smaller
        // parent size win.
        int size = (int) dpToPx(DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel is the largest square that fits inside the padding, centred, and inset by half
        // the stroke so the arc is not clipped.
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The diameter gives up a full stroke width, half on each side. For example, 40dp at
        // density 2 is 80px and the stroke is 6px, so the diameter is 74px with no padding.
        float diameter = Math.min(contentWidth, contentHeight) - mBarPaint.getStrokeWidth();
        float left = getPaddingLeft() + (contentWidth - diameter) / 2;
        float top = getPaddingTop() + (contentHeight - diameter) / 2;
        mBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restart the clock so a wheel shown again does not jump by the time it spent hidden.
        mLastFrameTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        // A zero time means this is the first frame since creation or since a visibility change,
        // so the angle is not advanced.
        if (mLastFrameTime != 0) {
            // The angle advances by elapsed time, not per frame, so the speed does not depend on
            // frame rate. For example, a 16 ms frame adds 16 * 270 / 1000 = 4.32 degrees. The
            // modulo keeps it in [0, 360).
            mAngle = (mAngle + (now - mLastFrameTime) * DEGREES_PER_SECOND / 1000f) % 360f;
        }
        mLastFrameTime = now;
        // drawArc measures from 3 o'clock, so subtracting 90 makes angle 0 start at the top.
        canvas.drawArc(mBounds, mAngle - 90f, SWEEP_ANGLE, false, mBarPaint);
        // onDraw only runs while the wheel is visible, so asking for the next frame here keeps it
        // turning while shown and lets it stop once hidden.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
