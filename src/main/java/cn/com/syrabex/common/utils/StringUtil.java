package cn.com.syrabex.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {
    /**
     * The text, or defaultText when it is null or empty.
     */
    public static String doEmpty(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /**
     * The value rounded half up to the given number of decimals, e.g. 37.499 to 2 gives 37.5.
     */
    public static double round(double value, int scale) {
        // valueOf goes through the double's shortest decimal string, so 2.675 to 2 gives 2.68, not
        // 2.67.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
