package com.jalbevo.uspdhub.ui;

import android.graphics.drawable.GradientDrawable;

/**
 * Factory helpers for GradientDrawable backgrounds built in code rather than XML.
 */
public class Gradient {

    /**
     * creates a linear gradient background drawable.
     *
     * @param startColor   gradient start color.
     * @param endColor     gradient end color.
     * @param cornerRadius radius of the rounding corners. if <b>cornerRadius</b> is zero
     *                     no rounding corners.
     * @return <b>GradientDrawable</b>
     */
    public static GradientDrawable getRectAngleGradient(int startColor, int endColor, float cornerRadius, int width, int strockcolor) {
        // BOTTOM_TOP puts startColor at the bottom edge and endColor at the top.
        GradientDrawable drawRectAngle = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{startColor, endColor});
        drawRectAngle.setShape(GradientDrawable.RECTANGLE);
        drawRectAngle.setCornerRadius(cornerRadius);
        // width is the stroke width in pixels and strockcolor is its color; a width of 0 draws no
        // visible border.
        drawRectAngle.setStroke(width, strockcolor);
        return drawRectAngle;
    }

    /**
     * Builds an oval filled with a bottom-to-top gradient from startColor to endColor.
     */
    public static GradientDrawable getCircleGradient(int startColor, int endColor, float cornerRadius) {
        GradientDrawable drawRectAngle = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{startColor, endColor});
        drawRectAngle.setShape(GradientDrawable.OVAL);
        return drawRectAngle;
    }
}
