/*
 * Holds one festival entry that is parsed from JSON through the serialized names and stored as a
 * Room row keyed by its date in epoch milliseconds. The calendar getters each convert that
 * timestamp with a fresh default-timezone Calendar, so the same row can show a different day on
 * devices in other zones. The description tag comes from a CalendarService looked up through Axis
 * at call time.
 */
package app.feast;

import com.ai.bfly.calendar.CalendarService;
import com.google.gson.annotations.SerializedName;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import tv.athena.core.axis.Axis;

@Entity
public class FeastInfo {

    /**
     * Short English month labels indexed by Calendar.MONTH, which runs from 0 for January to 11
     * for December.
     */
    public static final @Ignore
    String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    public FeastInfo() {
    }

    @Ignore
    public FeastInfo(String name, String desc, long date) {
        this.name = name;
        this.desc = desc;
        this.date = date;
    }

    @SerializedName("feast_name")
    @ColumnInfo
    public String name;

    @SerializedName("feast_desc")
    @ColumnInfo
    public String desc;

    /**
     * The date is the primary key, so two entries sharing the same timestamp occupy one row.
     */
    @SerializedName("feast_date")
    @PrimaryKey
    @ColumnInfo
    public long date;

    @ColumnInfo
    public boolean reminded = false;

    @ColumnInfo
    public boolean visible = true;

    public long getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getDescWithTag() {
        String ret = desc;
        CalendarService calendarService = Axis.Companion.getService(CalendarService.class);
        // Without a registered CalendarService the plain description is returned unchanged.
        if (calendarService != null) {
            ret = calendarService.appendIndiaFestivalReminderTag(desc);
        }

        return ret;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isReminded() {
        return reminded;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getYear(){
        Date d = new Date(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return c.get(Calendar.YEAR);
    }

    public int getMonth() {
        Date d = new Date(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        return c.get(Calendar.MONTH);
    }

    public String getYearMonth(){
        Date d = new Date(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // A March timestamp gives MONTH 2, so the result is the year, a space and "MAR"; the
        // bounds check returns an empty label for any index past 11.
        String monthStr = month<MONTHS.length ? MONTHS[month] : "";

        return year+" "+monthStr;
    }

    public String getMonthName() {
        Date d = new Date(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int m = c.get(Calendar.MONTH);

        return m<MONTHS.length ? MONTHS[m] : "";
    }

    public int getDayOfMonth() {
        Date d = new Date(date);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if(obj == null || !(obj instanceof FeastInfo)) {
            return false;
        }

        FeastInfo other = (FeastInfo)obj;
        // Equality uses only name and date, matching hashCode; two entries that differ only in
        // desc or the flags are equal.
        return (other.name == null ? name == null : other.name.equals(name)) && other.date == date;
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, name);
    }
}
