/*
 * Converts between dp and pixels using the display metrics of the context held by
 * psCommon.INSTANCE.
 */
package com.selvorix.base.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class pUnits {

    public static int getPixelValue (int dps) {
        Resources r = psCommon.INSTANCE.getContext().getResources();
        // The result is density-scaled and then truncated by the int cast.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, r.getDisplayMetrics());
        return px;
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = psCommon.INSTANCE.getContext().getResources().getDisplayMetrics();
        // Scales by xdpi / 160 and rounds. With xdpi 320, 10 dp gives 20 px, and pxToDp(25) gives
        // 13.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = psCommon.INSTANCE.getContext().getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
