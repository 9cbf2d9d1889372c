/*
 * Wraps a TemplateSession as an RxJava map function that runs the session's createContextUnchecked
 * on each request.
 */
package app.velrenix;

public final class SaveStepMapper implements io.reactivex.functions.Function<TemplateSession.SessionRequest, TemplateSession.SessionRequest> {
    public final TemplateSession step;

    public SaveStepMapper(TemplateSession step) {
        this.step = step;
    }

    @Override
    public final TemplateSession.SessionRequest apply(TemplateSession.SessionRequest sessionRequest) {
        step.createContextUnchecked(sessionRequest);
        // The same request object is passed on, so the step acts only as a side effect in a map
        // chain.
        return sessionRequest;
    }
}
