/*
 * Wraps a TemplateSession as an RxJava map function that runs the session's prepareEffectUnchecked
 * on each request.
 */
package app.velrenix;

public final class RefreshStepMapper implements io.reactivex.functions.Function<TemplateSession.SessionRequest, TemplateSession.SessionRequest> {
    public final TemplateSession step;

    public RefreshStepMapper(TemplateSession step) {
        this.step = step;
    }

    @Override
    public final TemplateSession.SessionRequest apply(TemplateSession.SessionRequest sessionRequest) {
        step.prepareEffectUnchecked(sessionRequest);
        // The same request object is passed on, so the step acts only as a side effect inside a
        // map chain.
        return sessionRequest;
    }
}
