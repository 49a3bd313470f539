package cn.com.syrabex.common.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain system dialogs.
 */
public class DialogHelper {
    public static ProgressDialog getWaitDialog(Context context, String message) {
        // Returned unshown; the caller shows and dismisses it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        // With no listener, OK only closes the dialog.
        return getMessageDialog(context, message, null);
    }

    /**
     * A message with one OK button, which runs onOkClick (may be null) and closes the dialog.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClick) {
        // Returns the builder, so callers can add more before create or show.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onOkClick);
    }
}
