package app.effect.session;

import com.ai.material.pro.session.ProEditSession;

import io.reactivex.functions.Function;

/** Runs a session step on the effect params and passes the same params on. */
public final class EffectAddApplier implements Function {

    public final ProEditSession session;

    public EffectAddApplier(ProEditSession session){
        this.session = session;
    }

    /**
     * Input that is not an AddEffectParams throws ClassCastException. The same object is returned
     * for the next step.
     */
    @Override
    public final Object apply(Object params) {
        ProEditSession.AddEffectParams effectParams = (ProEditSession.AddEffectParams) params;
        session.processEffectInputUnchecked(effectParams);
        return effectParams;
    }
}
