package cn.com.syrabex.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A year and month picker: the date picker in spinner form with its day field hidden. The
 * listener gets the month zero-based, as Calendar counts it.
 */
public class YMPickerDialog extends DatePickerDialog {

    public YMPickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        // The Holo dialog theme gives the spinner form, in which a single field can be hidden.
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, day);
        View dayField = getDatePicker().findViewById(
                Resources.getSystem().getIdentifier("day", "id", "android"));
        // Looked up by its framework id name; where it is absent, the day stays visible.
        if (dayField != null) {
            dayField.setVisibility(View.GONE);
        }
    }

    public void updateStartDate(int year, int month, int day) {
        updateDate(year, month, day);
    }
}
