/*
 * Holds a labelled float value; the constructor leaves tag null.
 */
package app.config;

public class NamedValue {
    public String tag;
    public float value;
    public String label;

    public NamedValue(String label, float value) {
        this.value = value;
        this.label = label;
    }
}
