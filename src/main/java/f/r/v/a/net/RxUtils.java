package f.r.v.a.net;

import h.b.e0;
import h.b.f0;
import h.b.z;

import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;
import java.net.SocketException;

public class RxUtils {

    /**
     * A new transformer is built on every call. Its chain subscribes on one scheduler and delivers
     * on another.
     */
    public static <T> f0<T, T> applySchedulers() {
        return new f0<T, T>() {
            @Override
            public e0<T> a(z<T> upstream) {
                return upstream
                        .subscribeOn(h.b.c1.b_2.c())
                        .observeOn(h.b.q0.c.a.a());
            }
        };
    }

    public static void installErrorHandler() {

        // The handler is installed only when both checks pass. Otherwise the call leaves things as
        // they are.
        if ((h.b.a1.a.e() == null) && !h.b.a1.a.l()) {
            h.b.a1.a.F(new h.b.v0.g_2<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    // I/O errors and interrupts are dropped; NPE, IAE and ISE go to the thread's handler
                    if (e instanceof UndeliverableException) {
                        // The cause is unwrapped first so the type checks below see the real
                        // error. A null cause matches no check and is dropped.
                        e = e.getCause();
                    }
                    if ((e instanceof IOException) || (e instanceof SocketException)) {
                        return;
                    }
                    if (e instanceof InterruptedException) {
                        return;
                    }
                    if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                        Thread.currentThread().getUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), e);
                        return;
                    }
                    // Exceptions of any type not listed above fall through and are dropped without
                    // a trace.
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
