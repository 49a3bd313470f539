package cn.com.syrabex.common.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Calls whose framework form changed across API levels.
 */
public class OutdatedUtils {
    public static int getColor(Context context, int colorRes) {
        // ContextCompat picks the theme-aware call on API 23 and later.
        return ContextCompat.getColor(context, colorRes);
    }
}
