package cn.com.syrabex.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open screens, in the order they were created.
 */
public class HiActivityStack {
    private static final HiActivityStack INSTANCE = new HiActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static HiActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Takes the activity off the stack and finishes it if it is still running.
     */
    public void finishActivity(Activity activity) {
        // remove takes off only the first occurrence; an activity not on the stack, or already
        // finishing, is left alone.
        if (activity != null && activities.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
