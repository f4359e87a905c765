/*
 * Applies colour strings to a view's background or a TextView's text. Both methods parse with
 * Color.parseColor and fall back to black when parsing fails.
 */
package com.jalbevo.uspdhub.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class UiUtils {

    public static void setViewBackgroundColor(String color, View view) {
        try{
            view.setBackgroundColor(Color.parseColor(color));
        }catch (Exception e){
            // Any parse failure, such as an unknown name or malformed hex, ends in black instead
            // of throwing to the caller.
            e.printStackTrace();
            view.setBackgroundColor(Color.BLACK);
        }
    }

    public static void setTextViewColor(String color, TextView view) {
        try{
            view.setTextColor(Color.parseColor(color));
        }catch (Exception e){
            e.printStackTrace();
            view.setTextColor(Color.BLACK);
        }
    }
}
