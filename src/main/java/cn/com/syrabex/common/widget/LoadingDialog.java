/*
 * A dialog that inflates dialog_loading and keeps its loading_text view, so setMessage and
 * setMessageColor can change the shown text after construction.
 */
package cn.com.syrabex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.com.syrabex.common.R;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // The layout has to be set before findViewById, or the message view would not be found.
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.loading_text);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * Whether back or a touch outside may close it.
     */
    public void setCanceled(boolean canceled) {
        setCancelable(canceled);
        setCanceledOnTouchOutside(canceled);
    }
}
