/*
 * Wraps a replaceable Disposable: dispose forwards once and clears the field, and an empty holder
 * counts as disposed.
 */
package material.font;

import io.reactivex.disposables.Disposable;

public class DisposableHolder implements Disposable {
    public Disposable disposable;

    @Override
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposable == null || disposable.isDisposed();
    }
}
