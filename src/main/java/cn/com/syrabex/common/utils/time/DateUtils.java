/*
 * Formats the current date, or a given epoch-millisecond time, as text. A new SimpleDateFormat is
 * built on each call and uses the device's default time zone.
 */
package cn.com.syrabex.common.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Epoch milliseconds as yyyy-MM-dd HH:mm:ss.
     */
    public static String millis2String(long millis) {
        // For example, 0 gives 1970-01-01 08:00:00 on a device set to UTC+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
