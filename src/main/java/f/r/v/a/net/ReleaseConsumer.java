/*
 * An RxJava consumer that calls stop on each Session it receives.
 */
package f.r.v.a.net;

public final class ReleaseConsumer implements io.reactivex.functions.Consumer<Session> {
    @Override
    public void accept(Session it) throws Exception {
        it.stop();
    }
}
