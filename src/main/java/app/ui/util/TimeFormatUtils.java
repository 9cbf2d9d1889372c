package app.ui.util;

/**
 * Formats counts of seconds as clock text, padding each field to two digits.
 */
public class TimeFormatUtils {
    public static String padTwoDigits(int i) {
        // Values of 10 or more are kept whole, so 123 stays "123".
        if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * For example, 3725 gives hour 1, minute 2 and second 5, shown as "01:02:05", while 59 gives
     * "00:59"; the hour field appears only when it is above zero.
     */
    public static String formatDuration(int time) {
        if (time == 0) {
            return "00:00";
        }
        int hour = time / 3600;
        time = time - hour * 3600;
        int minute = time / 60;
        time = time - minute * 60;
        int second = time;


        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(padTwoDigits(hour)).append(":");
        }

        sb.append(padTwoDigits(minute)).append(":")
                .append(padTwoDigits(second));

        return sb.toString();
    }
}
