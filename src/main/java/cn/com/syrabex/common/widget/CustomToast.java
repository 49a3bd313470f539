package cn.com.syrabex.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; the info and error kinds show the same way as the normal one.
 */
public class CustomToast {
    public static void normal(Context context, String message) {
        // A toast must be shown from a thread with a looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void info(Context context, String message) {
        normal(context, message);
    }

    public static void error(Context context, String message) {
        normal(context, message);
    }
}
