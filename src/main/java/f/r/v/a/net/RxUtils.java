/*
 * Provides an Rx transformer that subscribes on the IO scheduler and delivers on the Android main
 * thread. It also sets up a global RxJava error handler once, only when none is set.
 */
package f.r.v.a.net;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;

import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.net.SocketException;

public class RxUtils {

    /**
     * A new transformer is made per call; apply it with compose so that the upstream work runs on
     * IO and the results arrive on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static void installErrorHandler() {

        // The handler is installed only when none is set and the plugins are not locked down. This
        // keeps an existing handler, and avoids setErrorHandler, which throws
        // IllegalStateException under lockdown.
        if ((io.reactivex.plugins.RxJavaPlugins.getErrorHandler() == null) && !io.reactivex.plugins.RxJavaPlugins.isLockdown()) {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    // I/O errors and interrupts are dropped; NPE, IAE and ISE go to the thread's handler
                    if (e instanceof UndeliverableException) {
                        // The wrapped cause is what gets classified; for example, an
                        // UndeliverableException around a SocketException is dropped. A null cause
                        // matches no check and is ignored.
                        e = e.getCause();
                    }
                    if ((e instanceof IOException) || (e instanceof SocketException)) {
                        return;
                    }
                    if (e instanceof InterruptedException) {
                        return;
                    }
                    // Rethrowing to the uncaught-exception handler makes likely programming errors
                    // visible instead of lost.
                    if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                        Thread.currentThread().getUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                    // Any exception type not tested above falls past this check and is ignored
                    // silently.
                    if (e instanceof IllegalStateException) {
                        Thread.currentThread().getUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                }
            });
        }
    }

}
