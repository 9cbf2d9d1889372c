/*
 * An RxJava consumer that calls start on each Session it receives.
 */
package f.r.v.a.net;

public final class StartConsumer implements io.reactivex.functions.Consumer<Session> {
    @Override
    public void accept(Session it) throws Exception {
        it.start();
    }

}
