/*
 * Stores each Disposable it receives into session. The session field must be set before accept
 * runs.
 */
package f.r.v.a.net;

public final class SetSessionConsumer implements io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> {
    public Session session;

    @Override
    public void accept(io.reactivex.disposables.Disposable it) throws Exception {
        session.setDisposable(it);
    }
}
