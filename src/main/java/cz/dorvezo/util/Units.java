/*
 * Converts dp sizes to whole pixels using the app context's display density.
 */
package cz.dorvezo.util;

import android.util.TypedValue;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Conversions from density-independent units to pixels.
 */
public class Units {
    public static int dp(float dp) {
        // At density 1.5, 3 dp gives 4.5, which rounds to 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AndroidUtil.getContext().getResources().getDisplayMetrics()));
    }
}
