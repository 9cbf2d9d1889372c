package f.r.v.a.net;

/**
 * Prints the stack trace to standard error and does nothing else.
 */
public final class ErrorPrinter implements h.b.v0.g_2<Throwable> {
    @Override
    public void accept(Throwable t) throws Exception {
        t.printStackTrace();
    }
}
