/*
 * Holds an empty nested Listener interface that declares no methods.
 */
package app.gesture;

public class GestureContract {

    public interface Listener {
    }
}
