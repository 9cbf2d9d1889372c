// Stand-in for com.bigkoo.pickerview.view.TimePickerView of Android-PickerView 4.1.x (not served on Maven
// Central): the custom layout's `timepicker` row gets one NumberPicker for each field the type flags
// switch on (year, month, day, hour, minute, second); the date stays within the range, each turn is told
// to the change listener and returnData hands the date to the select listener. Shown inside the decor
// view it was built with.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder options;
    private final ViewGroup rootView;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private Calendar date;
    private boolean keyBackCancelable = true;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        rootView = new FrameLayout(options.context);
        View content;
        if (options.layoutRes != 0) {
            content = LayoutInflater.from(options.context).inflate(options.layoutRes, rootView, false);
        } else {
            // Without a custom layout this stub shows bare wheels; the library inflates its own
            // default layout, with confirm and cancel buttons, instead.
            content = new LinearLayout(options.context);
            content.setId(R.id.timepicker);
        }
        rootView.addView(content);
        if (options.customListener != null) options.customListener.customLayout(content);
        LinearLayout row = content.getId() == R.id.timepicker ? (LinearLayout) content : content.findViewById(R.id.timepicker);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                NumberPicker wheel = new NumberPicker(options.context);
                wheel.setWrapSelectorWheel(false);
                final int field = FIELDS[i];
                wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(field, newVal));
                row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                wheels[i] = wheel;
            }
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private void onWheel(int field, int value) {
        Calendar next = (Calendar) date.clone();
        if (field == Calendar.MONTH) {
            int day = next.get(Calendar.DAY_OF_MONTH);
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.MONTH, value - 1);
            next.set(Calendar.DAY_OF_MONTH, Math.min(day, next.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            next.set(field, value);
        }
        setDate(next);
        if (options.timeSelectChangeListener != null) options.timeSelectChangeListener.onTimeSelectChanged(date.getTime());
    }

    /** Shows the given date on the wheels, brought within the range. */
    public void setDate(Calendar calendar) {
        Calendar next = (Calendar) calendar.clone();
        if (options.startDate != null && next.before(options.startDate)) next = (Calendar) options.startDate.clone();
        if (options.endDate != null && next.after(options.endDate)) next = (Calendar) options.endDate.clone();
        date = next;
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            int min;
            int max;
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
                    max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
                    break;
                case Calendar.MONTH:
                    min = 1;
                    max = 12;
                    break;
                case Calendar.DAY_OF_MONTH:
                    min = 1;
                    max = date.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    min = 0;
                    max = 23;
                    break;
                default:
                    min = 0;
                    max = 59;
            }
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setValue(FIELDS[i] == Calendar.MONTH ? date.get(Calendar.MONTH) + 1 : date.get(FIELDS[i]));
        }
    }

    /** Hands the date the wheels show to the select listener. */
    public void returnData() {
        // Passes null as the view; the library passes the view that was handed to show(v,
        // withAnim).
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(date.getTime(), null);
    }

    public void setKeyBackCancelable(boolean isCancelable) {
        // The flag is only stored and nothing reads it; in the library it decides whether the back
        // key dismisses the picker.
        this.keyBackCancelable = isCancelable;
    }

    /** Puts the picker into its decor view (once). */
    public void show(View v, boolean withAnim) {
        // Ignores withAnim and v: there is no animation, and v is not kept for returnData, unlike
        // in the library.
        if (rootView.getParent() == null && options.decorView != null) options.decorView.addView(rootView);
        rootView.setVisibility(View.VISIBLE);
    }
}
