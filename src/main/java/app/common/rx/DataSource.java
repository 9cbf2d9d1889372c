package app.common.rx;

import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * An ObservableOnSubscribe whose body only needs the plain Emitter (onNext/onError/onComplete):
 * {@code Observable.create(new DataSource<T>() { public void subscribe(Emitter<T> e) {...} })}.
 */
public abstract class DataSource<T> implements ObservableOnSubscribe<T> {

    public abstract void subscribe(Emitter<T> emitter) throws Exception;

    @Override
    public final void subscribe(ObservableEmitter<T> emitter) throws Exception {
        subscribe((Emitter<T>) emitter);
    }
}
