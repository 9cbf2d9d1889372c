/*
 * Passes the int straight to CountFormatter.formatCount and returns its text.
 */
package app.filecache;

public class ResourceStrings {

    public static String getResString(int res) {
        return CountFormatter.formatCount(res);
    }
}
