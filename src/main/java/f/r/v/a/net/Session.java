package f.r.v.a.net;

/**
 * start and stop are empty here. stop does not touch the stored disposable.
 */
public class Session<T> {
    public h.b.s0.b_2 disposable;

    public void setDisposable(h.b.s0.b_2 disposable) {
        this.disposable = disposable;
    }

    public void start() {}

    public void stop() {}
}
