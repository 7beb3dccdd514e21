/*
 * Converts dp to pixels with the display's density, for sizes that the views set in code.
 */
package com.elnoro.zhuawawa.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to px, rounded to the nearest pixel: 20 dp at density 1.5 gives 30 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
