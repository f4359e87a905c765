/*
 * Wraps a bitmap in a drawable that tiles vertically; only the Y tile mode is set, so only that
 * axis repeats.
 */
package com.jalbevo.uspdhub.ui;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class VerticalRepeatBitmap {

    public static BitmapDrawable setVeticalRepeatBitmap(Bitmap bitmap){
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
        return bitmapDrawable;
    }
}
