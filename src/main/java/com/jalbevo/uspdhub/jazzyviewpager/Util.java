/*
 * Converts a dp length to pixels using the given Resources' density, truncating fractions through
 * the int cast.
 */
package com.jalbevo.uspdhub.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	/**
	 * convert DP unit to PX unit
	 */
	public static int dpToPx(Resources res, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, res.getDisplayMetrics());
	}
}
