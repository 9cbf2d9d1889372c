package app.velrenix;

/**
 * A pass-through map stage. It runs createContextUnchecked for its side effect and passes the same
 * request on.
 */
public final class SaveStepMapper implements h.b.v0.o_2<TemplateSession.SessionRequest, TemplateSession.SessionRequest> {
    public final TemplateSession step;

    public SaveStepMapper(TemplateSession step) {
        this.step = step;
    }

    @Override
    public final TemplateSession.SessionRequest apply(TemplateSession.SessionRequest sessionRequest) {
        step.createContextUnchecked(sessionRequest);
        return sessionRequest;
    }
}
