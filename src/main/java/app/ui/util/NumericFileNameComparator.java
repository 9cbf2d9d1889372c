package app.ui.util;

import java.util.Comparator;

/**
 * Orders paths by the integer between the last '/' and the first '.', so "a/9.jpg" sorts before
 * "a/10.jpg"; a non-numeric name throws NumberFormatException.
 */
public final class NumericFileNameComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        int left = Integer.parseInt(o1.substring(o1.lastIndexOf("/") + 1,
                o1.indexOf(".")));
        int right = Integer.parseInt(o2.substring(o2.lastIndexOf("/") + 1,
                o2.indexOf(".")));
        return Integer.compare(left, right);
    }
}
