package app.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.TimeUtils;

import app.core.util.TextLimitUtils;

/**
 * On dialog confirm, builds a timestamp from dateString and the picked hour at minute zero. It
 * compares this with the current time, formatted and parsed the same way, and rejects a future
 * hour with a toast. Otherwise it writes the padded hour to timeTextView. All four fields must be
 * set before a click.
 */
public final class HourPickConfirmListener implements DialogInterface.OnClickListener {

    public NumberPicker hourPicker;
    public String dateString;
    public Context context;
    public TextView timeTextView;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String nowTimeKey = "year-mon-day hour:min:sec";
        String nowString;
        long timeNow;

        nowString = TimeUtils.getFormatTimeString(System.currentTimeMillis(), nowTimeKey);
        // The current time goes through the same format and parse as the selection so that both
        // values are compared on one scale.
        timeNow = TextLimitUtils.parseDateTime(nowString);

        String   hourStr = String.valueOf(hourPicker.getValue());
        // For example, value 7 becomes "07", so dateString plus " 07:00:00" is parsed.
        if(hourPicker.getValue() < 10){
            hourStr = "0" + hourStr;
        }
        String selectedDateStr = dateString + " " + hourStr + ":00:00";
        long selectedDate = TextLimitUtils.parseDateTime(selectedDateStr);
        // An hour equal to the current time is accepted; only a strictly later one is rejected.
        if(selectedDate > timeNow){
            Toast.makeText(context, context.getString(R.string.str_set_invalid_date), Toast.LENGTH_SHORT).show();
            return;
        }
        timeTextView.setText(hourStr);
    }
}
