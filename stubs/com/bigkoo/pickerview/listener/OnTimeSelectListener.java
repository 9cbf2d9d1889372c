// Stand-in for com.bigkoo.pickerview.listener.OnTimeSelectListener of Android-PickerView 4.1.x (not
// served on Maven Central): the date the picker shows, handed over by TimePickerView.returnData.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
