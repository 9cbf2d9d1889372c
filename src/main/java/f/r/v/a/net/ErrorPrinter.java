/*
 * An RxJava error consumer that prints each Throwable's stack trace to standard error.
 */
package f.r.v.a.net;

public final class ErrorPrinter implements io.reactivex.functions.Consumer<Throwable> {
    @Override
    public void accept(Throwable t) throws Exception {
        t.printStackTrace();
    }
}
