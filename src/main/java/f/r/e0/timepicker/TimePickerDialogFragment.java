/*
 * Shows a time picker with OK and Cancel buttons inside a dialog fragment. newInstance stores
 * theme, hour, minute and two 24-hour flags in the arguments bundle. onCreateView reads them back,
 * inflates the layout under a Holo theme, and seeds both the picker and the hour and minute
 * fields. The time-changed listener keeps those fields current, and OK passes them to the
 * TimeSetListener before dismissing. The listener lives only in a field, not in the arguments, so
 * setListener must be called on each instance that should report a time.
 */
package f.r.e0.timepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.yy.commonui.R;

import androidx.fragment.app.DialogFragment;

/**
 * A simple dialog fragment subclass.
 * Use the {@link TimePickerDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class TimePickerDialogFragment extends DialogFragment{
    /**
     * Seeded from the arguments bundle and then written by the time-changed listener; OK reports
     * these fields.
     */
    public int hour;
    public int minute;

    public TimeSetListener listener;

    public TimePicker timePicker;
    public Button okButton;
    public Button cancelButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TimePickerDialogFragment.
     */
    public final static TimePickerDialogFragment newInstance(int theme,int hour, int minute, boolean clientSpecified24HourTime, boolean is24HourTime) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        // These keys are exactly the ones onCreateView reads. A mismatched key would read back as
        // 0 or false.
        Bundle bundle = new Bundle();
        bundle.putInt("theme", theme);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        bundle.putBoolean("isClientSpecified24HourTime", clientSpecified24HourTime);
        bundle.putBoolean("is24HourTime", is24HourTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
    * Inner interfaces
    * */
    public interface TimeSetListener {
        public void onTimeSet(int hour, int minute);
    }

    public void setListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        int theme = getArguments().getInt("theme");
        int hour = getArguments().getInt("hour");
        int minute= getArguments().getInt("minute");
        boolean isClientSpecified24HourTime = getArguments().getBoolean("isClientSpecified24HourTime");
        boolean is24HourTime = getArguments().getBoolean("is24HourTime");
        Activity activity = getActivity();
        // A theme of 1 selects dark Holo. Any other value, including the default 0, keeps Holo
        // Light.
        int themeRes = android.R.style.Theme_Holo_Light;
        if (theme == 1){
            themeRes = android.R.style.Theme_Holo;
        }
        Context wrapped = new ContextThemeWrapper(activity, themeRes);
        // The cloned inflater uses the wrapped context, so the layout takes the chosen Holo theme
        // instead of the activity's own theme.
        LayoutInflater inflaterContext = inflater.cloneInContext(wrapped);
        View v = inflaterContext.inflate(R.layout.date_picker_single_time_fragment, container, false);
        timePicker = (TimePicker) v.findViewById(R.id.timePicker);
        okButton = (Button) v.findViewById(R.id.okButton);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);

        // Blocking descendant focus stops the picker's inner fields from taking focus.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int h, int m) {
                TimePickerDialogFragment.this.hour = h;
                TimePickerDialogFragment.this.minute = m;
            }
        });
        // If the client set the flag, is24HourTime decides the view. Otherwise the device's
        // 12/24-hour setting decides it.
        if (isClientSpecified24HourTime) {
            timePicker.setIs24HourView(is24HourTime);
        } else {
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        }
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // The fields are set directly so that OK reports the passed-in time even if the user never
        // touches the picker.
        this.hour = hour;
        this.minute = minute;

        // Only on API levels 14 and 15 is a separate AM/PM handler attached.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            fixAmPmPicker();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fragment recreated by the system has no listener; OK then only dismisses.
                if (listener != null)
                    listener.onTimeSet(TimePickerDialogFragment.this.hour, TimePickerDialogFragment.this.minute);
                // Dismissal happens after the callback, so the listener receives the time while
                // the dialog is still showing.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * Reaches into the picker's view tree and treats the fourth child of its first child as the
     * AM/PM spinner, but only when that child is a NumberPicker. A value of 1 adds 12 to hours
     * below 12, and any other value subtracts 12 from hours of 12 and above. For example, 9:30
     * switched to value 1 becomes 21:30.
     */
    public final void fixAmPmPicker() {
        ViewGroup ll = (ViewGroup) timePicker.getChildAt(0);
        View amPmView = ll.getChildAt(3);

        if ((amPmView instanceof NumberPicker)) {
            NumberPicker amPmPicker = (NumberPicker) amPmView;
            amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int old, int current) {
                    if (numberPicker.getValue() == 1) {
                        // PM
                        if (timePicker.getCurrentHour() < 12)
                            timePicker.setCurrentHour(timePicker.getCurrentHour() + 12);
                    } else {
                        // AM
                        if (timePicker.getCurrentHour() >= 12)
                            timePicker.setCurrentHour(timePicker.getCurrentHour() - 12);
                    }
                    // Each AM/PM change is reported to the listener at once, using the picker's
                    // current values, without waiting for OK.
                    listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            });
        }
    }
}
