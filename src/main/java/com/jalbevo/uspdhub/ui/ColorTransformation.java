package com.jalbevo.uspdhub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that paints every opaque pixel of an image in one colour, keeping its
 * transparency, e.g. to tint a back arrow with the title bar colour.
 */
public class ColorTransformation implements Transformation {

    private final int mColor;

    public ColorTransformation(int color) {
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The result is always ARGB_8888, so it has an alpha channel to keep the source's
        // transparency whatever the source's config.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // FILTER_BITMAP_FLAG smooths the drawn edges; the bitmap is drawn at its own size, so
        // nothing is scaled.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the source alpha and replaces its colour with mColor.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The colour is part of the key so images tinted differently are cached separately.
        return "color-" + mColor;
    }
}
