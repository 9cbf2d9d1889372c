/*
 * Collects time picker settings and shows a TimePickerDialogFragment under a fixed tag. The
 * constructor removes any fragment already under that tag. The setters then fill the fields, and
 * show hands them to newInstance along with the listener. Builder gathers the same values and
 * copies them into a new helper in build.
 */
package f.r.e0.timepicker;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TimePickerHelper {

    public FragmentManager fragmentManager;

    public int hour;
    public int minute;
    /**
     * Neither a setter nor Builder sets theme, so it stays 0 unless assigned directly. In the
     * fragment, 0 means Holo Light.
     */
    public int theme;
    public boolean clientSpecified24HourTime;
    public boolean is24HourView;

    public TimePickerDialogFragment.TimeSetListener listener;

    public TimePickerHelper(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager
                .findFragmentByTag("time_dialog_fragment");
        // A transaction is committed only when an old fragment was found; otherwise it is left
        // uncommitted.
        if (prev != null) {
            transaction.remove(prev);
            transaction.commit();
        }
        this.fragmentManager = fragmentManager;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setClientSpecified24HourTime(boolean clientSpecified24HourTime) {
        this.clientSpecified24HourTime = clientSpecified24HourTime;
    }

    public void setIs24HourView(boolean is24HourView) {
        this.is24HourView = is24HourView;
    }

    public void setListener(TimePickerDialogFragment.TimeSetListener listener) {
        this.listener = listener;
    }

    public void show(){
        TimePickerDialogFragment TimePickerDialog = TimePickerDialogFragment.newInstance(theme, hour,
                minute, clientSpecified24HourTime, is24HourView);
        TimePickerDialog.setListener(listener);
        // This tag is the one the constructor searches for, so the next helper built on this
        // manager removes this dialog.
        TimePickerDialog.show(fragmentManager,
                "time_dialog_fragment");
    }

    public static class Builder {

        public FragmentManager fragmentManager;

        public int hour;
        public int minute;
        public boolean clientSpecified24HourTime;
        public boolean is24HourView;

        public TimePickerDialogFragment.TimeSetListener listener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setMinute(int minute) {
            this.minute = minute;
            return this;
        }

        public Builder setListener(TimePickerDialogFragment.TimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * One call sets both flags. True forces the 24-hour view. False also clears the client
         * flag, so the fragment falls back to the device's format.
         */
        public Builder setIs24HourView(boolean is24HourView) {
            this.is24HourView = is24HourView;
            this.clientSpecified24HourTime = is24HourView;
            return this;
        }

        public TimePickerHelper build(){
            // The previous dialog is removed here, when build runs, rather than when show is
            // called.
            TimePickerHelper helper = new TimePickerHelper(fragmentManager);

            helper.setHour(hour);
            helper.setMinute(minute);
            helper.setIs24HourView(is24HourView);
            helper.setClientSpecified24HourTime(clientSpecified24HourTime);
            helper.setListener(listener);

            return helper;
        }
    }
}
