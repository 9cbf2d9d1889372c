package app.effect.session;

import com.ai.material.pro.session.ProEditSession;

import io.reactivex.functions.Function;

/** Runs a session step on the effect params and passes the same params on. */
public final class EffectAddApplier implements Function<ProEditSession.AddEffectParams, ProEditSession.AddEffectParams> {

    public final ProEditSession session;

    public EffectAddApplier(ProEditSession session){
        this.session = session;
    }

    /** The same object is returned for the next step. */
    @Override
    public final ProEditSession.AddEffectParams apply(ProEditSession.AddEffectParams effectParams) throws Exception {
        session.processEffectInput(effectParams);
        return effectParams;
    }
}
