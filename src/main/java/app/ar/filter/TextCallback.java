/*
 * Declares a one-method callback that is handed a String.
 */
package app.ar.filter;

public interface TextCallback {
    void onText(String text);
}
