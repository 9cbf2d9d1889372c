/*
 * Mutable row model for one selectable debug option, filled and read field by field.
 */
package app.settings.local;

public class DebugItem {
    public int type = 0;//0 = country, 1=language;
    public String value;
    public String label;
    public boolean selected;
}
