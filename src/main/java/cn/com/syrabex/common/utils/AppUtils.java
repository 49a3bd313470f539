package cn.com.syrabex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Facts about this app and other installed packages.
 */
public class AppUtils {

    /**
     * True when the activity's theme makes its window translucent or floating.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray ta = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        // Indexes 0 and 1 follow the order of the attribute array above; either flag alone counts.
        boolean result = ta.getBoolean(0, false) || ta.getBoolean(1, false);
        // The result is read out before recycling, since a recycled TypedArray must not be used
        // again.
        ta.recycle();
        return result;
    }

    /**
     * Clears the fixed orientation of the activity's manifest entry, which a translucent window
     * may not keep on API 26.
     */
    public static void fixOrientation(Activity activity) {
        try {
            // A private framework field reached by reflection; if it is absent or inaccessible,
            // the exception is only logged and the orientation stays as it was.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label of an installed package, or the package name when it has none.
     */
    public static String getApplicationNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra metadata.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here, and the empty string in getVersionName, mean the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
