/*
 * Callback interface that receives an event by its name string.
 */
package app.media.config;

public interface EventListener {
    void onEvent(String name);
}
