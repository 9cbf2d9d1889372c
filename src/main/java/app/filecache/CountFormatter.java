/*
 * Turns a count into a short label: values below 1000, including negatives, print as they are,
 * thousands become one-decimal K and millions one-decimal M.
 */
package app.filecache;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class CountFormatter {


    /**
     * @param count 数量
     * @return 格式化结果
     */
    public static String formatCount(int count) {
        String result = count + "";
        double countKilo = count / 1000d;
        double countMillion = count / 1000000d;
        // Example: 1234 gives 1.234 and "1.2K"; 999999 gives "999.9K"; 1000000 fails the K range
        // and gives "1.0M".
        if (countKilo >= 1 && countKilo < 1000) {
            result = formatOneDecimal(countKilo) + "K";
        } else if (countMillion >= 1) {
            result = formatOneDecimal(countMillion) + "M";
        }

        return result;
    }

    public static String formatOneDecimal(double number) {
        DecimalFormat df = new DecimalFormat("0.0");
        // FLOOR truncates instead of rounding, so 1.99 prints as 1.9.
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(number);
    }

}
