package com.ralsadex.mvp.utils;

import android.content.Context;

public class PixelUtil {

    /**
     * Converts dp to whole pixels for the context's screen density, rounding to nearest.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
