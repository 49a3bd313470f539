package cn.com.syrabex.common.utils.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Logcat under one tag; several values are joined in one line.
 */
public class HILog {
    private static final String TAG = "HILog";

    public static void i(Object... msgs) {
        Log.i(TAG, join(msgs));
    }

    public static void e(Object... msgs) {
        Log.e(TAG, join(msgs));
    }

    private static String join(Object[] msgs) {
        // One value logs as itself; several, or none, as a bracketed list, e.g. [a, 1].
        return msgs.length == 1 ? String.valueOf(msgs[0]) : Arrays.toString(msgs);
    }
}
