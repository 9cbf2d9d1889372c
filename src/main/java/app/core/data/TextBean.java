/*
 * Mutable holder of one public text string set by the constructor.
 */
package app.core.data;

public class TextBean {
    public String text;

    public TextBean(String s) {
        text = s;
    }
}
