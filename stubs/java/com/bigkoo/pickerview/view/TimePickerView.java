// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served): a dialog with one number
// wheel per shown field; OK hands the picked time, kept inside the range, to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.date = date != null ? (Calendar) date.clone() : Calendar.getInstance();
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            int field = FIELDS[i];
            if (field == Calendar.YEAR) {
                wheel.setMinValue(startDate != null ? startDate.get(Calendar.YEAR) : 1900);
                wheel.setMaxValue(endDate != null ? endDate.get(Calendar.YEAR) : 2100);
            } else {
                wheel.setMinValue(date.getActualMinimum(field));
                // The day wheel always runs to 31 and no wheel is held to the range; picked()
                // corrects both only on OK. In the library the day wheel follows the chosen month
                // and the wheels stay inside the range.
                wheel.setMaxValue(field == Calendar.DAY_OF_MONTH ? 31 : date.getActualMaximum(field));
            }
            wheel.setValue(date.get(field));
            wheel.setVisibility(i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onTimeSelect(picked().getTime(), row))
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The wheels' time, with a day past the month's end cut back, kept inside the range. */
    private Calendar picked() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] != Calendar.DAY_OF_MONTH) {
                c.set(FIELDS[i], wheels[i].getValue());
            }
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (startDate != null && c.before(startDate)) {
            c = (Calendar) startDate.clone();
        }
        if (endDate != null && c.after(endDate)) {
            c = (Calendar) endDate.clone();
        }
        return c;
    }
}
