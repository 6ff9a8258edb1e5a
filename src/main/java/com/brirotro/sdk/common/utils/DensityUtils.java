package com.brirotro.sdk.common.utils;

import android.content.Context;

/** dp to pixels for the SDK's views. */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
