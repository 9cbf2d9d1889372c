package app.effect.session;

import com.ai.material.pro.session.ProEditSession;

import app.timeline.TimelineController;
import io.reactivex.functions.Function;

/** Runs a session step on the effect params and passes the same params on. */
public final class EffectFinishApplier implements Function<ProEditSession.AddEffectParams, ProEditSession.AddEffectParams> {

    public final ProEditSession session;

    public final ProEditSession.AddEffectParams params;

    public final TimelineController listener;

    public EffectFinishApplier(ProEditSession session, ProEditSession.AddEffectParams params, TimelineController listener) {
        this.session = session;
        this.params = params;
        this.listener = listener;
    }


    /**
     * Both the params fixed at construction and the incoming input go to the session, but only the
     * input is returned.
     */
    @Override
    public final ProEditSession.AddEffectParams apply(ProEditSession.AddEffectParams effectParams) throws Exception {
        session.buildEffectTrack(params, listener, effectParams);
        return effectParams;
    }
}
