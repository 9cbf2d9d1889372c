/*
 * A generic holder of an Rx Disposable whose start and stop hooks have empty bodies.
 */
package f.r.v.a.net;

public class Session<T> {
    public io.reactivex.disposables.Disposable disposable;

    public void setDisposable(io.reactivex.disposables.Disposable disposable) {
        this.disposable = disposable;
    }

    public void start() {}

    public void stop() {}
}
