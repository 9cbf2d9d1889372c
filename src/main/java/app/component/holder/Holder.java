/*
 * Base for wrappers that own one media object, fixed at construction, and free it in release.
 */
package app.component.holder;

public abstract class Holder<T> {
    public final T value;

    public Holder(T value) {
        this.value = value;
    }

    public abstract void release();
}
