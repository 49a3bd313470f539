package cn.com.syrabex.common.utils;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtils {
    /**
     * Anchored: 1, a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
