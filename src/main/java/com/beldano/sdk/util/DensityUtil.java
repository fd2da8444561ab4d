/*
 * Converts dp to pixels using the system display density.
 */
package com.beldano.sdk.util;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(int dp) {
        // 10 dp at density 2.75: 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(int dip) {
        return dp2px(dip);
    }
}
