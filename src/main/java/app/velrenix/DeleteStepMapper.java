/*
 * Wraps a TemplateSession as an RxJava map function that runs the session's prepareInputUnchecked
 * on each request.
 */
package app.velrenix;

public final class DeleteStepMapper implements io.reactivex.functions.Function<TemplateSession.SessionRequest, TemplateSession.SessionRequest> {
    public final TemplateSession step;

    public DeleteStepMapper(TemplateSession step) {
        this.step = step;
    }

    @Override
    public final TemplateSession.SessionRequest apply(TemplateSession.SessionRequest sessionRequest) {
        step.prepareInputUnchecked(sessionRequest);
        // The same request object is passed on, so the step acts only as a side effect inside a
        // map chain.
        return sessionRequest;
    }
}
