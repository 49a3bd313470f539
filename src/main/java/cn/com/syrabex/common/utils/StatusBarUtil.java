package cn.com.syrabex.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar colour and dark-icon ("light") mode.
 */
public class StatusBarUtil {
    /** Light mode through the framework flag (API 23 and later). */
    public static final int TYPE_ANDROID_M = 3;

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw its bar backgrounds for setStatusBarColor to show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * Turns on light mode where the system offers it and returns its type, or 0 where it doesn't.
     */
    public static int StatusBarLightMode(Activity activity) {
        // Below API 23 the flag does not exist; 0 tells the caller nothing changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        StatusBarLightMode(activity, TYPE_ANDROID_M);
        return TYPE_ANDROID_M;
    }

    /**
     * Turns on light mode of the given type, as returned by StatusBarLightMode(activity).
     */
    public static void StatusBarLightMode(Activity activity, int type) {
        if (type == TYPE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the other system UI flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
