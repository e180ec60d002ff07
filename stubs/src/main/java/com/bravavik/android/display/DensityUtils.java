/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 */
package com.bravavik.android.display;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
