package f.r.v.a.net;

/**
 * session must be assigned before accept runs, or the call throws a NullPointerException.
 */
public final class SetSessionConsumer implements h.b.v0.g_2<h.b.s0.b_2> {
    public Session session;

    @Override
    public void accept(h.b.s0.b_2 it) throws Exception {
        session.setDisposable(it);
    }
}
