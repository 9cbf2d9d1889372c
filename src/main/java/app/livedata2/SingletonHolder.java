package app.livedata2;

/**
 * A lazily created singleton: create() runs once, on the first get(), and every later get()
 * returns the same instance.
 */
public abstract class SingletonHolder<T> {

    private volatile T instance;

    public abstract T create();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }
}
