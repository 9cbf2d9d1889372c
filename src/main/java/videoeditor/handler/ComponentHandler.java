package videoeditor.handler;

import com.yy.bi.videoeditor.component.BaseInputComponent;

import androidx.annotation.NonNull;

/**
 * @param <T> Video Edit Component.
 */
public abstract class ComponentHandler<T extends BaseInputComponent> {
    public ComponentHandler<T> next;

    public boolean propagate;

    {
        propagate = false;
    }

    public final void dispatch(@NonNull T wrapper, EditCallback callback) {
        // Cancellation is checked before process and again in forward, so a cancel during process
        // stops the chain.
        if (callback.isCanceled()) {
            callback.onCancel();
        } else {
            process(wrapper, callback);
        }
    }

    // hands the component to the next handler, or reports success at the end of the chain
    public void forward(@NonNull T wrapper, EditCallback callback) {
        if (callback.isCanceled()) {
            callback.onCancel();
        } else if (null != next) {
            // Passes the flag down, so a true set anywhere reaches the last handler's onSuccess.
            next.propagate = propagate;
            next.dispatch(wrapper, callback);
        } else {
            callback.onSuccess(wrapper, this, propagate);
        }
    }

    public abstract void process(@NonNull T target, EditCallback callback);

    /**
     * @param next
     * @return the next {@link ComponentHandler}
     */
    public ComponentHandler<T> setNext(final ComponentHandler<T> next) {
        this.next = next;
        return next;
    }
}
