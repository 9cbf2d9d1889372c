/*
 * Callback interface that receives an integer code and a message through load.
 */
package app.request;

public interface Loader {
    void load(int code, String message);
}
