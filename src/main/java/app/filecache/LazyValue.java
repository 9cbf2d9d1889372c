/*
 * getValue builds the value once through createValue; a null result is recomputed on the next
 * call, since null means unset.
 */
package app.filecache;

public abstract class LazyValue<T> {

    public T value;

    public final synchronized T getValue() {
        if (value == null) {
            synchronized (LazyValue.class) {
                if (value == null) {
                    value = createValue();
                }
            }
        }

        return value;
    }

    public abstract T createValue();
}
