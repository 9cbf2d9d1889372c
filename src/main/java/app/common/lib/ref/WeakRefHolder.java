package app.common.lib.ref;

import java.lang.ref.WeakReference;

/**
 * Base of callbacks and runnables that must not keep their owner (a view, an activity) alive: holds
 * it weakly; get() is null once the owner is gone.
 */
public class WeakRefHolder<T> {
    private final WeakReference<T> ref;

    public WeakRefHolder(T referent) {
        ref = new WeakReference<>(referent);
    }

    public T get() {
        return ref.get();
    }
}
