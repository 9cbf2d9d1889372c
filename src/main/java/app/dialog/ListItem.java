/*
 * Holds a numeric code and the display text for list dialog rows.
 */
package app.dialog;

public class ListItem {
    public int code;
    public String text;

    public ListItem() {
    }

    public ListItem(int code, int iconRes, String text) {
        this.code = code;
        this.text = text;
    }
}
